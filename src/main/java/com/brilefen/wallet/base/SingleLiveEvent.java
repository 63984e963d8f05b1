/*
 * Delivers each value set through setValue at most once. setValue raises the pending flag, and the
 * wrapping observer clears it before forwarding, so a later subscription does not replay the last
 * value. With several observers, only the first one notified receives it.
 */
package com.brilefen.wallet.base;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

  public final AtomicBoolean pending = new AtomicBoolean(false);

  @Override
  @MainThread
  public void observe(LifecycleOwner lifecycleOwner, final Observer<? super T> observer) {
    hasActiveObservers();

    // Observe the internal MutableLiveData
    super.observe(lifecycleOwner, new Observer<T>() {
      @Override
      public void onChanged(@Nullable T item) {
        // compareAndSet lets exactly one notification through per setValue; postValue also reaches
        // setValue on the main thread.
        if (pending.compareAndSet(true, false)) {
          observer.onChanged(item);
        }
      }
    });
  }

  @Override
  @MainThread
  public void setValue(@Nullable T t) {
    pending.set(true);
    super.setValue(t);
  }
}
