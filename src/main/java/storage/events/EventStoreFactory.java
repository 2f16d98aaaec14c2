package storage.events;

import android.content.Context;

import inject.Checks;
import inject.ValueFactory;
import providers.ValueProvider;

public final class EventStoreFactory implements ValueFactory<String> {
  private final ValueProvider<Context> contextProvider;

  public EventStoreFactory(ValueProvider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static EventStoreFactory create(ValueProvider<Context> contextProvider) {
    return new EventStoreFactory(contextProvider);
  }

  public static String provideStore(Context context) {
    // A null result is turned into an immediate failure with this message rather than being handed
    // to callers.
    return Checks.checkNotNull(ViewTarget.fromContext(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    // The context is fetched on every call, so each get() returns a newly provided value, and
    // nothing is cached here.
    return provideStore(contextProvider.get());
  }
}
