package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Company ("place") choice of the unified app, from SplashActivity when several companies came
 * back, or from Settings. It lists the stored ProxyData.getProxyList(); the chosen company's
 * namespace is saved with ProxyData.setSelectedCompany and the start-up runs again from
 * SplashActivity.
 */
public class ProxyActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.changePlace);
        }

        final List<Proxy> companies = ProxyData.getProxyList(this);
        ListView listView = (ListView) findViewById(R.id.choose_list);
        TextView emptyTextView = (TextView) findViewById(R.id.choose_empty);
        coloringAdditionalText(this, emptyTextView);
        emptyTextView.setVisibility(companies.isEmpty() ? View.VISIBLE : View.GONE);

        listView.setAdapter(new ProxyAdapter(this, companies));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Proxy proxy = companies.get(position);
                if (proxy.getNamespace() == null)
                    return;
                // Another company has other venues: the start-up chooses its first one again.
                if (!proxy.getNamespace().equals(ProxyData.getSelectedCompany(ProxyActivity.this)))
                    UserData.setFirstRunLoadingFlag(ProxyActivity.this, true);
                ProxyData.setSelectedCompany(ProxyActivity.this, proxy.getNamespace());
                AnalyticsTracker.sendEvent(ProxyActivity.this, R.string.startScreen, "company_chosen", proxy.getNamespace());
                restartStartUp();
            }
        });
    }

    private void restartStartUp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * The screen that started this one has finished, so Back returns to the app through the
     * start-up when a company is already chosen, and leaves the app otherwise.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(ProxyData.getSelectedCompany(this)))
            restartStartUp();
        else
            super.onBackPressed();
    }

    /**
     * Company rows: logo and name (the namespace when there is no name).
     */
    private static class ProxyAdapter extends ArrayAdapter<Proxy> {

        private final LayoutInflater inflater;

        ProxyAdapter(Context context, List<Proxy> companies) {
            super(context, R.layout.item_proxy, companies);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_proxy, parent, false);
            Proxy proxy = getItem(position);

            TextView title = (TextView) view.findViewById(R.id.proxy_title);
            title.setText(TextUtils.isEmpty(proxy.getTitle()) ? proxy.getNamespace() : proxy.getTitle());
            coloringText(getContext(), title);

            ImageView image = (ImageView) view.findViewById(R.id.proxy_image);
            if (!TextUtils.isEmpty(proxy.getImage())) {
                image.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(proxy.getImage()).fit().centerInside().into(image);
            } else {
                Picasso.with(getContext()).cancelRequest(image);
                image.setImageDrawable(null);
                image.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }
}
