package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreezoneManager;
import com.lordatra.freezone.adapters.AppCardAdapter;
import com.lordatra.freezone.adapters.FAQItemAdapter;
import com.lordatra.freezone.interfaces.AppItemListener;
import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.model2.ApiClient;
import com.lordatra.freezone.model2.RetryCallback;
import com.lordatra.freezone.storage.AppListStorage;
import com.lordatra.freezone.viewmodel.AppListViewModel;
import com.lordatra.smi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab page of the freezone catalog: the cards of one category ("app" or "web"), each opening its
 * web page, live stream or app, and the FAQ on demand.
 */
public final class LordatraFragment extends LordatraBaseFragment implements AppItemListener {

    private static final int WEB_REQUEST = 1;

    private IEventCallback eventListener;
    private String category;
    private AppCardAdapter adapter;
    private LinearLayout progressLayout;

    public final void setEventListener(IEventCallback listener) {
        eventListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        category = args.getString("category");
        FreezoneManager manager = FreezoneManager.getInstance();
        manager.setZoneId(args.getString("orgAppId"));
        manager.setZoneIdOverride(args.getString("deepLink"));
        manager.setUserName(args.getString("UserId"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_lordatra_catalog, container, false);
        progressLayout = rootView.findViewById(R.id.ll_catalog_progress);
        RecyclerView cardList = rootView.findViewById(R.id.rv_catalog);
        cardList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new AppCardAdapter(getContext(), this);
        cardList.setAdapter(adapter);

        AppListViewModel viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory
                .getInstance(getActivity().getApplication())).get(AppListViewModel.class);
        viewModel.getAppList().observe(this, new Observer<List<AppModel>>() {
            @Override
            public void onChanged(List<AppModel> appList) {
                showCards(appList);
            }
        });
        return rootView;
    }

    /** Shows the cards of this page's category, from the cached list when the server gave none. */
    private void showCards(List<AppModel> appList) {
        if (appList == null) {
            appList = AppListStorage.loadAppList();
        }
        List<AppModel> cards = new ArrayList<>();
        for (AppModel app : appList) {
            if (category.equalsIgnoreCase(app.getCategory())) {
                cards.add(app);
            }
        }
        adapter.addItems(cards);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLastItemLoaded(int index, boolean isInitialLoad) {
        // The catalog comes in one piece, so there is no further page to load.
    }

    @Override
    public void onItemClick(AppModel app) {
        eventListener.onAssetSelected(app.getAppId());
        if ("web".equalsIgnoreCase(app.getType())) {
            eventListener.onWebViewInit();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("webLink", app.getStoreLink());
            startActivityForResult(intent, WEB_REQUEST);
        } else if ("live".equalsIgnoreCase(app.getType())) {
            // The live screen's web part shows the stream page.
            FreezoneManager.getInstance().setCurrentLink(app.getStoreLink());
            Intent intent = new Intent(getActivity(), LiveActivity.class);
            intent.putExtra("channelId", app.getAppId());
            intent.putExtra("liveCount", app.getAssetTitle());
            startActivity(intent);
        } else {
            // An installed app is opened, any other one is shown in the store.
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(app.getAppId());
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getStoreLink()));
            }
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WEB_REQUEST) {
            eventListener.onWebViewExit();
        }
    }

    /** Shows the FAQ of this app's zone, each topic opening to its answer. */
    public void showInfoDialog() {
        FreezoneManager manager = FreezoneManager.getInstance();
        String faqUrl = manager.resolveUrl("https://api.example/catalog/" + manager.getZoneId() + ".faq");
        Call<List<FAQModel>> call = ApiClient.getInstance().getApiService().getFaqList(manager.getZoneId(), faqUrl);
        call.enqueue(new RetryCallback<List<FAQModel>>(call) {
            @Override
            public void onResponseReady(Call<List<FAQModel>> call, Response<List<FAQModel>> response) {
                if (response.body() == null || getActivity() == null) {
                    return;
                }
                List<FAQItemAdapter.FAQGroup> topics = new ArrayList<>();
                for (FAQModel faq : response.body()) {
                    topics.add(new FAQItemAdapter.FAQGroup(faq.getTopic(),
                            Collections.singletonList(new FAQDescription(faq.getDescription()))));
                }
                RecyclerView faqList = new RecyclerView(getActivity());
                faqList.setLayoutManager(new LinearLayoutManager(getActivity()));
                faqList.setAdapter(new FAQItemAdapter(topics));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.fz_faq_title)
                        .setView(faqList)
                        .setPositiveButton(R.string.fz_close, null)
                        .show();
            }
        });
    }
}
