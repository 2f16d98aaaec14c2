package settings

/** The service environment the engine and analytics talk to. */
enum class Environment(val url: String) {
    PROD("https://dcs.example");

    companion object {
        /**
         * Returns PROD on every call, whatever the build.
         */
        fun current(): Environment = PROD
    }
}
