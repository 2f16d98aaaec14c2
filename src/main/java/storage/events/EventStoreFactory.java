/*
 * Dagger factory that turns a Context into a String through ViewTarget.fromContext; get fetches a
 * Context from the provider on every call and defers to the static provideStore.
 */
package storage.events;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class EventStoreFactory implements Factory<String> {
  private final Provider<Context> contextProvider;

  public EventStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static EventStoreFactory create(Provider<Context> contextProvider) {
    return new EventStoreFactory(contextProvider);
  }

  public static String provideStore(Context context) {
    // Preconditions.checkNotNull throws NullPointerException with this message when fromContext
    // returns null, so get never yields null.
    return Preconditions.checkNotNull(ViewTarget.fromContext(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideStore(contextProvider.get());
  }
}
