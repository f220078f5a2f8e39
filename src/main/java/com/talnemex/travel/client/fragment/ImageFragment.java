/*
 * Shows one image that fills the screen. newInstance stores a relative path in the arguments
 * Bundle, onCreate reads it back, and onCreateView builds a TouchImageView matching its parent's
 * size. Picasso then loads SERVER_URL plus "/" plus that path into it.
 */
package com.talnemex.travel.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.travel.client.UrlConstant;
import com.squareup.picasso.Picasso;

public class ImageFragment extends Fragment {

    private String mImagePath;
    private TouchImageView mView;

    /**
     * Because the path is stored in the arguments, it is available again when the system
     * re-creates the fragment through its no-argument constructor.
     */
    public static ImageFragment newInstance(String path){
        ImageFragment f = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mImagePath is null, and string concatenation then ends the URL with
        // "/null".
        mImagePath = getArguments() != null ? getArguments().getString("path") : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mView = new TouchImageView(getActivity());
        mView.setLayoutParams(lp);
        // Picasso loads the image asynchronously, so the view is returned before the image
        // appears.
        Picasso.with(getActivity()).load(UrlConstant.SERVER_URL + "/" + mImagePath).into(mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
