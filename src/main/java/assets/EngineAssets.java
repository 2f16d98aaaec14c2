package assets;

import com.adobe.aero.R;

/**
 * The engine asset archive, copied to the cache dir before the engine starts.
 */
public final class EngineAssets {
    /**
     * Raw resource id; read the archive bytes through Resources.openRawResource.
     */
    public static final int archive = R.raw.engine_assets;

    private EngineAssets() {
    }
}
