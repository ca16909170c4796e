/*
 * Exposes one computer device and its unlock histories, both loaded from the repository by a fixed
 * device ID. The constructor asks the repository for both LiveData streams once, and the getters
 * return those same instances. The data-binding field computerDevice is not linked to those
 * streams; it changes only when setComputerDevice is called.
 */
package com.lorvalia.main.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvalia.main.DataRepository;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import java.util.List;

public class ComputerDeviceDetailViewModel extends AndroidViewModel {

    public ObservableField<ComputerDeviceEntity> computerDevice = new ObservableField<>();

    /**
     * Fixed for the ViewModel's lifetime; a different device needs a new ViewModel.
     */
    private final String computerDeviceId;

    private final LiveData<ComputerDeviceEntity> deviceLiveData;

    private final LiveData<List<UnlockHistoryEntity>> unlockHistories;

    public ComputerDeviceDetailViewModel(@NonNull Application application,
                                         DataRepository repository, String computerDeviceId) {
        super(application);

        this.computerDeviceId = computerDeviceId;

        deviceLiveData = repository.loadComputerDevice(this.computerDeviceId);
        unlockHistories = repository.loadUnlockHistories(this.computerDeviceId);
    }

    public LiveData<ComputerDeviceEntity> getObservableComputerDevice() {
        return deviceLiveData;
    }

    public LiveData<List<UnlockHistoryEntity>> getObservableUnlockHistories() {
        return unlockHistories;
    }

    /**
     * Only updates the binding field; the repository streams are left as they are.
     */
    public void setComputerDevice(ComputerDeviceEntity entity) {
        computerDevice.set(entity);
    }

    /**
     * Creates the ViewModel with the computer device ID and the application's repository.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application application;

        private final String computerDeviceId;

        private final DataRepository repository;

        public Factory(@NonNull Application application, String computerDeviceId) {
            this.application = application;
            this.computerDeviceId = computerDeviceId;
            // The application must be a MainApplication, otherwise this cast throws
            // ClassCastException.
            repository = ((MainApplication) application).getRepository();
        }

        /**
         * modelClass is ignored; a ComputerDeviceDetailViewModel is always returned.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ComputerDeviceDetailViewModel(application, repository, computerDeviceId);
        }
    }
}
