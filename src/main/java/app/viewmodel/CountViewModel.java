/*
 * Holds one count LiveData, unset until a caller writes to it through the getter.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class CountViewModel extends ViewModel {

    private final MutableLiveData<Integer> count = new MutableLiveData<>();

    public final MutableLiveData<Integer> getCount() {
        return this.count;
    }
}
