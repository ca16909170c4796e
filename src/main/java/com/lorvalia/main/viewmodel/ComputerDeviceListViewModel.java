/*
 * Republishes the repository's computer device list through this ViewModel's own MediatorLiveData.
 * Every value the repository emits is forwarded unchanged.
 */
package com.lorvalia.main.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;

import java.util.List;

public class ComputerDeviceListViewModel extends AndroidViewModel {

    private final MediatorLiveData<List<ComputerDeviceEntity>> computerDevices;

    public ComputerDeviceListViewModel(Application application) {
        super(application);

        computerDevices = new MediatorLiveData<>();
        // The value stays null until the repository source first emits. By LiveData rules, that
        // source is observed only while the mediator has active observers.
        computerDevices.setValue(null);

        MainApplication mainApplication = (MainApplication) application;

        // This local variable shadows the field of the same name, which is why the next statement
        // uses this.computerDevices for the mediator.
        LiveData<List<ComputerDeviceEntity>> computerDevices = mainApplication.getRepository().loadComputerDevices();

        // observe the changes of the computer devices from the repository and forward them
        this.computerDevices.addSource(computerDevices, this.computerDevices::setValue);
    }

    public LiveData<List<ComputerDeviceEntity>> getObservableComputerDevices() {
        return computerDevices;
    }
}
