package storemapping

import com.google.gson.Gson

/** The Gson a remote source reads the backend's answers with. */
class GsonSource(val gson: Gson)
