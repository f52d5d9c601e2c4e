package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model2.ApiClient;

import java.util.List;

public final class AppListViewModel extends AndroidViewModel {

    private final LiveData<List<AppModel>> appList;

    public AppListViewModel(@NonNull Application application) {
        super(application);
        // Retrieve the LiveData list of apps
        appList = ApiClient.getInstance().fetchList();
    }

    // Provide a getter method to access the LiveData list of apps
    public final LiveData<List<AppModel>> getAppList() {
        return appList;
    }


}
