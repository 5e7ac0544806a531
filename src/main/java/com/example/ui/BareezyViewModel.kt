/*
 * Drives a signage TV app through its screens: splash, business selection, screen selection and a
 * slideshow of product media. Each piece of state is a read-only StateFlow backed by a private
 * MutableStateFlow. Startup loads the business list, then either resumes the slideshow saved in
 * SharedPreferences or routes to a selector. Picking a business probes up to two candidate API
 * bases for screens; picking a screen loads its config and products, turns them into sorted or
 * shuffled slides, and starts a background reload. Failures set errorMessage and start a shared
 * countdown job that re-runs the failed step until a success cancels it, while background reloads
 * only stage slides until the UI calls onLoopCompleted.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.BareezyApiService
import com.example.data.Categoria
import com.example.data.CategoriaYProductos
import com.example.data.CentroInfo
import com.example.data.DomainItem
import com.example.data.Multimedia
import com.example.data.Producto
import com.example.data.ProductsData
import com.example.data.ScreenConfig
import com.example.data.ScreenItem
import com.example.data.UpdateVersion
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class BareezyViewModel(application: Application) : AndroidViewModel(application) {

    private val api = BareezyApiService.get()
    /**
     * Holds the auto-start values written by saveSlideshowPrefs (ultimo_negocio_url,
     * ultima_pantalla_id, auto_start) and the dismissed update version code.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("BareezyPrefs", Context.MODE_PRIVATE)

    // --- App Configuration State ---
    private val _currentScreen = MutableStateFlow<AppScreen>(AppScreen.Splash)
    /**
     * Starts at Splash and is moved to BusinessSelector, ScreenSelector or Slideshow by the
     * loading and back-navigation methods below.
     */
    val currentScreen: StateFlow<AppScreen> = _currentScreen.asStateFlow()

    // --- Data State ---
    private val _domains = MutableStateFlow<List<DomainItem>?>(null)
    /**
     * Null until the first successful domain fetch; the number of entries decides whether a lone
     * business is selected automatically.
     */
    val domains: StateFlow<List<DomainItem>?> = _domains.asStateFlow()

    private val _screens = MutableStateFlow<List<ScreenItem>?>(null)
    val screens: StateFlow<List<ScreenItem>?> = _screens.asStateFlow()

    private val _activeSlides = MutableStateFlow<List<SlideItem>>(emptyList())
    /**
     * Replaced as a whole on each successful load and by onLoopCompleted, never edited in place.
     */
    val activeSlides: StateFlow<List<SlideItem>> = _activeSlides.asStateFlow()

    private val _config = MutableStateFlow<ScreenConfig?>(null)
    val config: StateFlow<ScreenConfig?> = _config.asStateFlow()

    private val _centro = MutableStateFlow<CentroInfo?>(null)
    val centro: StateFlow<CentroInfo?> = _centro.asStateFlow()

    // --- Loading & UI Feedback states ---
    private val _loading = MutableStateFlow<Boolean>(true)
    /**
     * Starts true so the splash shows a spinner before the first request made from init returns.
     */
    val loading: StateFlow<Boolean> = _loading.asStateFlow()


    private val _errorMessage = MutableStateFlow<String?>(null)
    /**
     * Holds either a server error text or a multi-line detail from formatExceptionDetail; any
     * non-null value also makes canGoBack return true.
     */
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _updateVersion = MutableStateFlow<UpdateVersion?>(null)
    /**
     * Non-null only when checkUpdates finds a version code above both 2 and the dismissed code; a
     * pending update also blocks single-screen auto-start.
     */
    val updateVersion: StateFlow<UpdateVersion?> = _updateVersion.asStateFlow()

    private val _reconnectCountdown = MutableStateFlow<Int>(15)
    /**
     * Seconds left before the next automatic retry, counted down from 15 by startRetryCountdown.
     */
    val reconnectCountdown: StateFlow<Int> = _reconnectCountdown.asStateFlow()

    // Coroutines handlers
    private var retryJob: Job? = null
    /**
     * At most one retry loop and one background reload run at a time, because each start method
     * cancels the previous job first.
     */
    private var silentReloadJob: Job? = null
    /**
     * Slides fetched by the background reload, held back until onLoopCompleted so the running loop
     * is not replaced partway through.
     */
    private var pendingSlides: List<SlideItem>? = null
    /**
     * The candidate base the slideshow last loaded from, which the background sync asks again.
     */
    private var slideshowBase = ""

    init {
        // The update check and startup run in separate coroutines, so neither waits for the other
        // and their completion order is not fixed.
        checkUpdates()
        loadInitialState()
    }

    // --- Update Check Flow ---
    fun checkUpdates() {
        viewModelScope.launch {
            try {
                // The timestamp query parameter gives every request a distinct URL, so an HTTP
                // cache keyed on the URL cannot answer it.
                val url = "https://signage.example/tv.json?t=${System.currentTimeMillis()}"
                val update = api.getVersionUpdate(url)
                val dismissedVersion = prefs.getInt("dismissed_version_code", 0)
                // With a dismissed code of 5, a server code of 5 stays hidden while 6 is shown;
                // any code of 2 or below is never shown.
                if (update.versionCode > 2 && update.versionCode > dismissedVersion) {
                    _updateVersion.value = update
                } else {
                    _updateVersion.value = null
                }
                Log.d("BareezyTV", "Update check: Code ${update.versionCode}, Current: 2, Dismissed version: $dismissedVersion")
            } catch (e: Exception) {
                // A failed check only logs; updateVersion keeps whatever value it already had.
                Log.e("BareezyTV", "Failed to check update", e)
            }
        }
    }

    fun dismissUpdate(versionCode: Int) {
        // Persisting the code makes later checks hide this version and every lower one until a
        // higher code appears.
        prefs.edit().putInt("dismissed_version_code", versionCode).apply()
        _updateVersion.value = null
    }


    // --- Auto-startup and Normal setup ---
    private fun loadInitialState()  {
        // Preferences are read before the coroutine starts, so each call, including each retry,
        // sees the values stored at that moment.
        val autoStart = prefs.getBoolean("auto_start", false)
        val lastBusinessUrl = prefs.getString("ultimo_negocio_url", null)
        val lastScreenId = prefs.getInt("ultima_pantalla_id", -1)

        viewModelScope.launch {
            // Reset on every call, so a retry from the countdown returns the UI to the splash
            // spinner.
            _loading.value = true
            _currentScreen.value = AppScreen.Splash

            // 1. Always load domains list on startup
            val loadedDomains = fetchDomainsListSilently()
            // On failure the retry loop calls this method again, which relaunches the whole
            // startup, preference reads included.
            if (!loadedDomains) {
                // Domain list failed to load - Start Reconnect auto-retry loop
                startRetryCountdown {
                    loadInitialState()
                }
                return@launch
            }
            // Cancels a countdown left over from an earlier failed attempt once the domain list is
            // in.
            stopRetryCountdown()

            // 2. Check auto-start
            if (autoStart && !lastBusinessUrl.isNullOrEmpty() && lastScreenId != -1) {
                Log.d("BareezyTV", "Auto-starting slideshow: $lastBusinessUrl, Screen $lastScreenId")

                // Bypass selectors. Attempt to load the slideshow config directly.
                val success = loadAndStartSlideshowSilently(lastBusinessUrl, lastScreenId)
                if (success) {
                    _currentScreen.value = AppScreen.Slideshow(
                        apiBase = lastBusinessUrl,
                        screenId = lastScreenId
                    )
                    // Uses slideshowBase rather than lastBusinessUrl because the load may have
                    // succeeded on the alternate candidate base.
                    startSilentReloadLifecycle(slideshowBase, lastScreenId)
                    _loading.value = false
                    return@launch
                }
                // If autostart screen failed to load, proceed with standard selection flow
            }

            // 3. Standard normal startup
            val currentDomains = _domains.value ?: emptyList<DomainItem>()
            // With exactly one business the selector is skipped and loading stays on until
            // fetchScreensForBusiness clears it; zero or several businesses show the selector.
            if (currentDomains.size == 1) {
                // Auto-select if there's only one
                fetchScreensForBusiness(currentDomains.first())
            } else {
                _currentScreen.value = AppScreen.BusinessSelector
                _loading.value = false
            }
        }
    }


    /**
     * Returns true only when the response is ok with non-null data; otherwise it stores a readable
     * error and returns false, leaving any retry to the caller.
     */
    private suspend fun fetchDomainsListSilently(): Boolean {
        val urlToLoad = "https://signage.example/api/tv_main.php?accion=dominios"
        try {
            val response = api.getDomains(urlToLoad)
            if (response.ok && response.data != null) {
                _domains.value = response.data
                _errorMessage.value = null
                return true
            } else {
                // A non-ok response without an error text falls back to a message naming the
                // request URL.
                _errorMessage.value = response.error ?: "Error de red al cargar negocios de: ${urlToLoad}"
                return false
            }
        } catch (e: Exception) {
            Log.e("BareezyTV", "Error fetching domains list from $urlToLoad", e)
            _errorMessage.value = formatExceptionDetail(urlToLoad, e)
            return false
        }
    }

    // --- Actions & Transitions ---
    fun selectBusiness(business: DomainItem) {
        viewModelScope.launch {
            _loading.value = true
            fetchScreensForBusiness(business)
        }
    }

    /**
     * Tries each candidate base in order and stops at the first whose screen list comes back ok;
     * brand colors are fetched first for each base but are optional. When every candidate fails,
     * an error is shown and a retry loop re-runs this method with the same arguments.
     */
    private suspend fun fetchScreensForBusiness(
        business: DomainItem,
        forceNoAutoStart: Boolean = false
    ) {
        _loading.value = true
        _errorMessage.value = null
        // Clearing the list first means observers see null while a new business loads, not the
        // previous business's screens.
        _screens.value = null

        // Check app updates in background

        checkUpdates()

        val candidateBases = getCandidateBaseUrls(business)
        var lastFailDetail: String? = null
        var foundWorkingBase: String? = null

        Log.d("BareezyTV", "Trying to fetch screens for business ${business.nombreCliente}. Candidates: $candidateBases")

        for (base in candidateBases) {
            val infoUrl = buildUrl(base, "accion=info_negocio")
            val screensUrl = buildUrl(base, "accion=pantallas_lista")

            var centroPrimario: String? = null
            var centroSecundario: String? = null

            try {
                Log.d("BareezyTV", "Trying candidate base info (optional colors): $infoUrl")
                val infoResponse = api.getBusinessInfo(infoUrl)
                // Only the first centro's colors are used, and a failure here is logged without
                // skipping the screens request for this base.
                if (infoResponse.ok && infoResponse.data?.centros != null && infoResponse.data.centros.isNotEmpty()) {
                    val firstCentro = infoResponse.data.centros.first()
                    centroPrimario = firstCentro.colorPrimario
                    centroSecundario = firstCentro.colorSecundario
                }
            } catch (e: Exception) {
                Log.e("BareezyTV", "Failed to fetch optional brand colors from $infoUrl: ${e.message}")
            }

            try {
                Log.d("BareezyTV", "Trying candidate base screens: $screensUrl")
                val screensResponse = api.getScreensList(screensUrl)
                if (screensResponse.ok && screensResponse.data != null) {
                    // Recording the base also tells the check after the loop that a candidate
                    // succeeded.
                    foundWorkingBase = base
                    stopRetryCountdown()
                    Log.d("BareezyTV", "Successfully resolved working base: $foundWorkingBase")
                    
                    _screens.value = screensResponse.data
                    _errorMessage.value = null
                    
                    // Check if an app update is available
                    val hasUpdate = _updateVersion.value != null
                    
                    // We have screens. Check auto-start status!
                    if (screensResponse.data.size == 1 && _domains.value?.size == 1 && !forceNoAutoStart && !hasUpdate) {
                        startSlideshow(base, screensResponse.data.first().id)
                    } else {
                        // The business is copied with the base that worked, so later steps use the
                        // resolved base instead of probing again.
                        _currentScreen.value = AppScreen.ScreenSelector(
                            business = business.copy(apiBase = base),
                            primaryColor = centroPrimario,
                            secondaryColor = centroSecundario
                        )
                    }
                    break
                } else {
                    // Only the last candidate's failure is kept, so the message shown describes
                    // the last base tried.
                    lastFailDetail = "Base: $base\nError: ${screensResponse.error ?: "API returned ok=false or null screens list"}"
                }
            } catch (e: Exception) {
                val errorDetail = formatExceptionDetail(screensUrl, e)
                lastFailDetail = errorDetail
                Log.e("BareezyTV", "Candidate $base failed: $errorDetail")
            }
        }

        // Cleared here even on the auto-start path, where startSlideshow clears it again when its
        // own load finishes.
        _loading.value = false

        if (foundWorkingBase == null) {
            // Determine if it's an unconfigured JSON serialization / mock/empty screen error
            val serializationKeywords = listOf("setlenient", "malformed JSON", "JsonReader", "EOFException", "HTML", "JsonDataException")
            // Matches the last failure text against the keywords ignoring case; for example a
            // detail mentioning a malformed JSON response gives the no-screens message instead of
            // the raw detail.
            val isSerializationOrMissingFields = lastFailDetail?.let { detail ->
                serializationKeywords.any { detail.contains(it, ignoreCase = true) }
            } ?: false

            if (isSerializationOrMissingFields) {
                _errorMessage.value = "No hay pantallas configuradas"
            } else {
                _errorMessage.value = lastFailDetail ?: "No se pudo conectar con ningún servidor base"
            }

            // The retry callback is not suspending, so it launches a new coroutine;
            // forceNoAutoStart is passed through so a retry after going back does not jump into a
            // slideshow.
            startRetryCountdown {
                viewModelScope.launch {
                    fetchScreensForBusiness(business, forceNoAutoStart)
                }
            }
        }
    }

    /**
     * Counts 15 seconds, calls onRetry, waits 3 seconds and starts over, so attempts come about
     * every 18 seconds until cancelled. The callbacks used with it launch their own coroutines, so
     * the countdown keeps running while an attempt is in flight and ends only when a success calls
     * stopRetryCountdown.
     */
    private fun startRetryCountdown(onRetry: () -> Unit) {
        // Cancelling first keeps a single retry loop, whichever step started it.
        retryJob?.cancel()
        retryJob = viewModelScope.launch {
            // Count down, retry, and start over until cancelled
            while (true) {
                _reconnectCountdown.value = 15
                while (_reconnectCountdown.value > 0) {
                    delay(1000)
                    _reconnectCountdown.value = _reconnectCountdown.value - 1
                }
                onRetry()
                delay(3000)
            }
        }
    }

    /**
     * Does nothing when no loop is running; called on every successful load as well as when
     * navigating back.
     */
    fun stopRetryCountdown() {
        retryJob?.cancel()
        retryJob = null
    }

    /**
     * Saves the choice with auto-start enabled before the load, so the next launch resumes this
     * screen even if this first load fails.
     */
    fun selectScreen(apiBase: String, screenId: Int) {
        // Save for auto-start
        saveSlideshowPrefs(apiBase, screenId, true)

        _loading.value = true

        startSlideshow(apiBase, screenId)
    }

    /**
     * On failure the retry loop calls this method again with the same base and id, and the error
     * text set by the load stays visible meanwhile.
     */
    private fun startSlideshow(apiBase: String, screenId: Int) {
        viewModelScope.launch {
            val success = loadAndStartSlideshowSilently(apiBase, screenId)
            if (success) {
                stopRetryCountdown()
                _currentScreen.value = AppScreen.Slideshow(apiBase, screenId)
                startSilentReloadLifecycle(slideshowBase, screenId)
            } else {
                startRetryCountdown {
                    startSlideshow(apiBase, screenId)
                }
            }
            // Runs after either branch, so the spinner stops even while the retry countdown is
            // active.
            _loading.value = false
        }
    }

    /**
     * Tries the preferred and alternate forms of apiBase; for each it loads the screen config,
     * then the products for its cartaId, and accepts the base only if processSlides yields at
     * least one slide. On success it publishes config, centro and slides and records the base in
     * slideshowBase; on total failure it sets an error and returns false.
     */
    private suspend fun loadAndStartSlideshowSilently(apiBase: String, screenId: Int): Boolean {
        val candidateBases = getCandidateBaseUrlsFromBase(apiBase)
        var lastFailDetail: String? = null

        for (base in candidateBases) {
            val configUrl = buildUrl(base, "accion=pantalla&id=$screenId")

            try {
                Log.d("BareezyTV", "Trying to load config from: $configUrl")
                val configResponse = api.getScreenConfig(configUrl)
                if (configResponse.ok && configResponse.data != null) {
                    val screenConf = configResponse.data.config
                    val productsUrl = buildUrl(base, "accion=productos&carta_id=${screenConf.cartaId}")

                    Log.d("BareezyTV", "Trying to load products from: $productsUrl")
                    val productsResponse = api.getProducts(productsUrl)
                    if (productsResponse.ok && productsResponse.data != null) {
                        val activeSlides = processSlides(screenConf, productsResponse.data)
                        if (activeSlides.isNotEmpty()) {
                            _config.value = screenConf
                            _centro.value = configResponse.data.centro
                            _activeSlides.value = activeSlides
                            // A staged set from an earlier screen would otherwise replace these
                            // slides at the next loop end.
                            pendingSlides = null
                            slideshowBase = base
                            
                            _errorMessage.value = null
                            
                            // If base was updated during retries, persist working base
                            if (base != apiBase) {
                                // Saving the working base lets the next auto-start try it first.
                                saveSlideshowPrefs(base, screenId, true)
                            }
                            return true
                        } else {
                            lastFailDetail = "Base: $base\nNo products found matching configuration"
                        }
                    } else {
                        lastFailDetail = "Base: $base\nError: ${productsResponse.error ?: "Error products response ok=false"}"
                    }
                } else {
                    lastFailDetail = "Base: $base\nError: ${configResponse.error ?: "Error config response ok=false"}"
                }
            } catch (e: Exception) {
                val exceptionDetail = formatExceptionDetail(configUrl, e)
                lastFailDetail = exceptionDetail
                Log.e("BareezyTV", "Failed loading slideshow for base $base: $exceptionDetail")
            }
        }

        // Failed all candidates
        _errorMessage.value = lastFailDetail ?: "No se pudo cargar la configuración de la pantalla"
        return false
    }


    /**
     * Builds a multi-line message per exception type: HTTP errors carry the status code and error
     * body text, I/O errors are labelled as network or timeout, and anything else as a system
     * error.
     */
    private fun formatExceptionDetail(url: String, e: Throwable): String {
        return when (e) {
            is HttpException -> {
                val code = e.code()
                val errorBodyString = try {
                    // Reading the error body can itself throw, which the nested try turns into a
                    // fixed placeholder so the message is still built.
                    e.response()?.errorBody()?.string() ?: "Empty body"
                } catch (ex: Exception) {
                    "Unreadable body"
                }
                "HTTP $code calling URL: $url\nResponse: $errorBodyString"
            }
            is IOException -> {
                "Network/Timeout calling URL: $url\nDetail: ${e.localizedMessage ?: e.message}"
            }
            else -> {
                "System Error calling URL: $url\nDetail: ${e.localizedMessage ?: e.message}"
            }
        }
    }

    /**
     * Joins the query with "?" or, when the trimmed base already has a query, with "&": a base
     * ending in "api.php?x=1" gives "api.php?x=1&accion=pantallas_lista".
     */
    private fun buildUrl(base: String, queryParam: String): String {
        val cleanBase = base.trim()
        val separator = if (cleanBase.contains("?")) "&" else "?"
        return "$cleanBase$separator$queryParam"
    }

    /**
     * Yields one or two bases, the "/cartas/api/" form first: a base containing "/carta/api/"
     * gives its rewritten "/cartas/api/" form, then the original; a base containing "/cartas/api/"
     * gives itself, then the "/carta/api/" form; a base with neither segment gives only itself.
     */
    private fun getCandidateBaseUrls(business: DomainItem): List<String> {
        val list = mutableListOf<String>()
        val primary = business.resolvedApiBase
        
        // Always priority: "cartas/api/"
        val preferred = if (primary.contains("/carta/api/")) {
            primary.replace("/carta/api/", "/cartas/api/")
        } else {
            primary
        }

        val alternate = if (primary.contains("/cartas/api/")) {
            primary.replace("/cartas/api/", "/carta/api/")
        } else {
            primary
        }

        list.add(preferred)
        if (alternate != preferred) {
            list.add(alternate)
        }
        return list
    }

    /**
     * Applies the same candidate rule as getCandidateBaseUrls to a stored base string instead of a
     * business entry.
     */
    private fun getCandidateBaseUrlsFromBase(primary: String): List<String> {
        val list = mutableListOf<String>()
        val preferred = if (primary.contains("/carta/api/")) {
            primary.replace("/carta/api/", "/cartas/api/")
        } else {
            primary
        }
        val alternate = if (primary.contains("/cartas/api/")) {
            primary.replace("/cartas/api/", "/carta/api/")
        } else {
            primary
        }

        list.add(preferred)
        if (alternate != preferred) {
            list.add(alternate)
        }
        return list
    }

    // --- Filter & Prepare Slides ---
    private fun processSlides(
        config: ScreenConfig,
        data: ProductsData
    ): List<SlideItem> {
        // Builds one slide per non-empty media path of each product in the selected categories,
        // plus a text-only slide for products without media when excluirSinImagen is false; a null
        // excluirSinImagen counts as true.
        val slides = mutableListOf<SlideItem>()
        // A null or empty categoriasIds shows every category; otherwise entries that do not parse
        // are dropped, so "3, x,7" selects categories 3 and 7.
        val selectedCatIds = if (config.categoriasIds.isNullOrEmpty()) {
            null
        } else {
            config.categoriasIds.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
        }

        // Build list of categories
        val catElements = mutableListOf<CategoriaYProductos>()

        // The per-category map is used when present; only without it is the flat product list
        // grouped by categoriaId.
        if (data.productosPorCategoria != null) {
            catElements.addAll(data.productosPorCategoria.values)
        } else if (data.todosProductos != null) {
            // Group flat list of products
            val groupedMap = mutableMapOf<Int, MutableList<Producto>>()
            for (p in data.todosProductos) {
                groupedMap.getOrPut(p.categoriaId) { mutableListOf() }.add(p)
            }
            // Grouped categories get a generated name and use their id as their position, because
            // the flat list carries no other category details.
            for ((catId, prods) in groupedMap) {
                catElements.add(
                    CategoriaYProductos(
                        categoria = Categoria(id = catId, nombre = "Categoría $catId", posicion = catId),
                        productos = prods
                    )
                )
            }
        }

        for (catYp in catElements) {
            val cat = catYp.categoria
            if (selectedCatIds != null && cat.id !in selectedCatIds) continue

            for (prod in catYp.productos) {
                val mediaList: List<Multimedia> = prod.multimedia ?: emptyList<Multimedia>()
                val excludeNoImage = config.excluirSinImagen ?: true

                // Media with an empty path are skipped with no fallback, so a product whose
                // entries all have empty paths yields no slide at all.
                if (mediaList.isNotEmpty()) {
                    for (media in mediaList) {
                        if (media.ruta.isNotEmpty()) {
                            // Only a ".mp4" suffix, in any case, marks a slide as video.
                            val isVideo = media.ruta.endsWith(".mp4", ignoreCase = true)
                            val mediaUrl = "https://cdn.menuhost.example/${media.ruta}"
                            // Each position part is zero-padded to four digits: category position
                            // 3, product position 12 and a media with no position give
                            // "0003_0012_0000".
                            slides.add(
                                SlideItem(
                                    categoriaNombre = cat.nombre,
                                    productoNombre = prod.nombre,
                                    descripcion = prod.descripcion,
                                    precios = prod.precios ?: emptyList(),
                                    alergenos = prod.alergenos ?: emptyList(),
                                    indicadores = prod.indicadores ?: emptyList(),
                                    mediaUrl = mediaUrl,
                                    isVideo = isVideo,
                                    productoId = prod.id,
                                    categoriaId = cat.id,
                                    positionKey = "${String.format("%04d", cat.posicion)}_${String.format("%04d", prod.posicion)}_${String.format("%04d", media.posicion ?: 0)}"
                                )
                            )
                        }
                    }
                } else if (!excludeNoImage) {
                    slides.add(
                        SlideItem(
                            categoriaNombre = cat.nombre,
                            productoNombre = prod.nombre,
                            descripcion = prod.descripcion,
                            precios = prod.precios ?: emptyList(),
                            alergenos = prod.alergenos ?: emptyList(),
                            indicadores = prod.indicadores ?: emptyList(),
                            mediaUrl = null,
                            isVideo = false,
                            productoId = prod.id,
                            categoriaId = cat.id,
                            positionKey = "${String.format("%04d", cat.posicion)}_${String.format("%04d", prod.posicion)}_0000"
                        )
                    )
                }
            }
        }

        // Apply Sorting Order
        if (config.orden == "aleatorio") {
            slides.shuffle()
        } else {
            // Any orden value other than "aleatorio", null included, uses SortKeyComparator.
            slides.sortWith(SortKeyComparator())
        }
        return slides
    }

    // --- Silent Background synchronization (half hour reload lifecycle) ---
    private fun startSilentReloadLifecycle(apiBase: String, screenId: Int) {
        // Cancelling first leaves only one reload loop; it fetches from the single base it was
        // given, without trying the alternate form.
        silentReloadJob?.cancel()
        silentReloadJob = viewModelScope.launch {
            // Each cycle waits 1,800,000 ms before fetching, so no background fetch happens right
            // after the slideshow starts.
            while (true) {
                // Wait for 30 minutes
                delay(1800000L)

                // After 30 mins, download configs and products into memory silently
                try {
                    val configResponse = api.getScreenConfig(buildUrl(apiBase, "accion=pantalla&id=$screenId"))
                    if (configResponse.ok && configResponse.data != null) {
                        val config = configResponse.data.config

                        val prodResponse = api.getProducts(buildUrl(apiBase, "accion=productos&carta_id=${config.cartaId}"))
                        if (prodResponse.ok && prodResponse.data != null) {
                            // An empty result, a non-ok response or an exception leaves the
                            // current pending set untouched, and playback keeps the slides already
                            // loaded.
                            val nextSlides = processSlides(config, prodResponse.data)
                            if (nextSlides.isNotEmpty()) {
                                // Only staged here; the visible slides change when the UI reports
                                // a loop end.
                                pendingSlides = nextSlides
                                Log.d("BareezyTV", "Background sync completed, pending ${nextSlides.size} slides for the next loop loop")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("BareezyTV", "Background sync failed. Continuing in-memory cache playback.", e)
                    // Keep playing the data in memory and try again on the next cycle.
                }
            }
        }
    }

    /**
     * Call when a loop of the slideshow completes.
     * Injects the synchronized media collection swiftly and cleanly inside the loop turnaround.
     */
    fun onLoopCompleted() {
        // Does nothing when no background set is staged; clearing it afterwards means each staged
        // set is applied once.
        pendingSlides?.let {
            _activeSlides.value = it
            pendingSlides = null
            Log.d("BareezyTV", "Silent synchronized slides loaded smoothly on loop turnaround!")
        }
    }

    /**
     * All three keys are written in one editor and applied asynchronously.
     */
    private fun saveSlideshowPrefs(apiBase: String, screenId: Int, autoStart: Boolean) {
        prefs.edit().apply {
            putString("ultimo_negocio_url", apiBase)
            putInt("ultima_pantalla_id", screenId)
            putBoolean("auto_start", autoStart)
            apply()
        }
    }

    fun canGoBack(): Boolean {
        if (_errorMessage.value != null) return true // Always allow safe escape back when errors exist
        // Splash and BusinessSelector have nowhere to go back to unless an error is showing.
        return when (_currentScreen.value) {
            is AppScreen.Splash -> false
            is AppScreen.BusinessSelector -> false
            is AppScreen.ScreenSelector -> true
            is AppScreen.Slideshow -> true
        }
    }

    /**
     * Stops retries and background reloads, clears the error and spinner, then moves one level up
     * from the current screen.
     */
    fun goBackToScreens() {
        stopRetryCountdown()
        silentReloadJob?.cancel()
        // The error is kept before clearing so the branch below can tell a dismissal from a real
        // back step.
        val oldError = _errorMessage.value
        _errorMessage.value = null
        _loading.value = false

        val currentDomains = _domains.value ?: emptyList<DomainItem>()
        val current = _currentScreen.value

        Log.d("BareezyTV", "Navigating back... Current Screen: $current, Old Error: $oldError")

        // An error shown on a selector screen is only dismissed; stay on that screen
        if (oldError != null) {
            if (current is AppScreen.ScreenSelector) {
                // we are on a handled error screen, return to it
                return
            } else if (current is AppScreen.BusinessSelector) {
                // we are on a handled error screen for business selector, return to it
                return
            }
        }

        if (current is AppScreen.Slideshow) {
            // select the appropriate get back
            val lastUrl = prefs.getString("ultimo_negocio_url", null)
            // Looks for the business whose resolved base equals the stored slideshow base; if no
            // entry matches, a single business is reloaded directly and several lead to the
            // selector.
            val lastBusiness = currentDomains.find { it.resolvedApiBase == lastUrl }

            viewModelScope.launch {
                _loading.value = true
                if (lastBusiness != null) {
                    // forceNoAutoStart keeps a lone screen from starting the slideshow again right
                    // away.
                    fetchScreensForBusiness(lastBusiness, forceNoAutoStart = true)
                } else if (currentDomains.size == 1) {
                    fetchScreensForBusiness(currentDomains.first(), forceNoAutoStart = true)
                } else {
                    _currentScreen.value = AppScreen.BusinessSelector
                }
                _loading.value = false
            }
        } else if (current is AppScreen.ScreenSelector) {
            // With one business the selector would be skipped anyway, so going back reruns startup
            // from the splash.
            if (currentDomains.size == 1) {
                _currentScreen.value = AppScreen.Splash
                loadInitialState()
            } else {
                _currentScreen.value = AppScreen.BusinessSelector
            }
        } else if (current is AppScreen.Splash) {
            // The startup failed before any selector was shown: it runs again, retry loop included.
            loadInitialState()
        }
    }

    fun resetAutoStartAndGoBack() {
        // Clearing auto_start before navigating means the next launch shows the selectors instead
        // of resuming the saved screen.
        prefs.edit().putBoolean("auto_start", false).apply()
        goBackToScreens()
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the retry loop and the background reload when the ViewModel is discarded.
        retryJob?.cancel()
        silentReloadJob?.cancel()
    }
}
