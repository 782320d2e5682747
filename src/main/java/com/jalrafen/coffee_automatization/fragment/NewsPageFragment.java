/*
 * Shows one News item as a page with a title, text, an optional picture and an OK button. onCreate
 * reads the item from arguments and reports the screen to analytics, and onCreateView builds the
 * view through initViews. OK goes to the callback when one was given and otherwise pops the back
 * stack.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.model.News;
import com.squareup.picasso.Picasso;

public class NewsPageFragment extends Fragment {
    private static final String NEWS_KEY = "news_key";
    private News content;
    private View rootView;
    private NewsOkCallback callback;
    private Context mContext;

    /**
     * The news item goes into arguments. The callback is only stored in a field, so it exists only
     * on the instance built here; one the system recreates just closes on OK.
     */
    public static NewsPageFragment newInstance(News oneNew, NewsOkCallback p_callback) {
        Bundle args = new Bundle();
        args.putParcelable(NEWS_KEY, oneNew);
        NewsPageFragment fragment = new NewsPageFragment();
        fragment.callback = p_callback;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only on instances built by newInstance or recreated from one; otherwise
        // this line throws.
        content = getArguments().getParcelable(NEWS_KEY);
        mContext = getActivity();
        AnalyticsTracker.sendScreen(mContext, R.string.newsScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        initViews(inflater, container);
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        // Inflating with attachToRoot false leaves attaching the view to the fragment manager.
        rootView = inflater.inflate(R.layout.fragment_promo, container, false);

        ((TextView) rootView.findViewById(R.id.newsTitle)).setText(content.getTitle());
        ((TextView) rootView.findViewById(R.id.newsText)).setText(content.getText());
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onOkPressed();
                } else {
                    // popBackStack undoes the top back-stack entry, so this closes the page only
                    // if it was added to the back stack.
                    getFragmentManager().popBackStack();
                }
            }
        });
        ImageView imageView = ((ImageView) rootView.findViewById(R.id.picture));
        // The picture is skipped when the URL is null, empty or a single space, so a URL of " "
        // hides the ImageView.
        if (content.getImageUrl() != null &&
                !TextUtils.isEmpty(content.getImageUrl()) &&
                !content.getImageUrl().equals(" ")) {
            // fit() waits until the ImageView is measured, and centerInside() scales the image to
            // lie inside it while keeping its aspect ratio.
            Picasso.with(imageView.getContext()).load(content.getImageUrl()).fit().centerInside().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
