// Stand-in for the ConvenientBanner library (not served): makes one page holder for the banner.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<T> {
    T createHolder();
}
