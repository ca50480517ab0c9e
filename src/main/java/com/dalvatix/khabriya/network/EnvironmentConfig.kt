package com.dalvatix.khabriya.network

/**
 * Picks the server. The base is the system property "khabriya.server" (default
 * http://localhost:8765/); LIVE uses it as it is, STAGING uses <base>staging/.
 */
object EnvironmentConfig {

    private const val DEFAULT_SERVER = "http://localhost:8765/"

    private var environment = LocalEnvironment.LIVE

    /** Base URL of the current environment, ending with "/". */
    @JvmStatic
    val baseUrl: String
        get() {
            val server = System.getProperty("khabriya.server", DEFAULT_SERVER)!!
            return (if (server.endsWith("/")) server else "$server/") + environment.path
        }

    /** Switches the environment; RetrofitClient's clients are rebuilt on the new base URL. */
    fun setEnvironment(environment: LocalEnvironment) {
        this.environment = environment
        RetrofitClient.rebuild()
    }
}
