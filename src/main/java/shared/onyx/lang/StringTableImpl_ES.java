/*
 * Fills StringTable's static text fields with Spanish wording for captions, prompts, help texts,
 * option lists and numbered error messages. All the work happens in the constructor, which makes
 * one straight run of static assignments and keeps no state in the instance. Because the targets
 * are static, anything that reads StringTable afterwards sees these values until some other
 * assignment replaces them. Option lists are stored as new String arrays whose element order is
 * fixed by the literals. Many texts carry '@' markers, '\n' breaks, HTML tags or HTML entities,
 * and the code that displays them has to deal with those.
 */
package shared.onyx.lang;

/**
 * Declares no fields, so an instance holds nothing of its own. Building one exists only to run the
 * constructor's writes into StringTable, and the object can be dropped right after it is created.
 */
public class StringTableImpl_ES {
  /**
   * Has no branches or loops, so every assignment below runs on each construction, from top to
   * bottom. StringTable fields this constructor does not name keep whatever value they already
   * had. The first write triggers class initialization of StringTable if that has not yet
   * happened. Constructing a second instance writes the same strings again but creates new arrays
   * for every option list. Any code still holding an earlier array keeps the old object.
   */
  public StringTableImpl_ES() {
    // The source holds non-ASCII characters such as accented vowels, '¿' and '¡'. They compile to
    // the intended text only when the compiler reads the source with the encoding the file was
    // saved in. Single quotes inside a Java string literal need no escaping, because only a double
    // quote ends the literal.
    StringTable.proFor3D = "Para la vista en 3D se requiere 'ape@map Pro'.";
    StringTable.licenseForCurrentMap = "Para el mapa actual se requiere una licencia.";
    // Uppercase two-letter code for this table. A comparison with String.equals is case-sensitive,
    // so a caller matching "es" against this value would not match.
    StringTable.localeCode = "ES";
    // Despite the field's name, it receives the display name of this table's own language. Code
    // reading german after this constructor gets "Español".
    StringTable.german = "Español";
    // Ends with a space and then three dots. loadingDots is later assigned the identical literal,
    // and Java interns identical compile-time string constants, so both fields refer to the same
    // String object.
    StringTable.loading = "Cargando ...";
    StringTable.repeat = "Repetición";
    StringTable.internalStorage = "Memoria interna";
    StringTable.sdCard = "Tarjeta SD";
    StringTable.apemapInfos = "Información ape@map";
    StringTable.cancel = "Cancelar";
    // ok, yes and no are short button captions. no is assigned "No", which is also the text given
    // to none and noneLabel further down.
    StringTable.ok = "Ok";
    StringTable.yes = "Sí";
    StringTable.no = "No";
    StringTable.later = "Más tarde";
    StringTable.notShowAgain = "No más de mostrar";
    StringTable.infoHeader = "Información";
    StringTable.error = "Error";
    StringTable.selectionLabel = "Seleccionar";
    // The '\n' splits the text into two lines. The roughly 30 seconds in the second line is plain
    // text, so a change to any real search duration leaves this wording as it is.
    StringTable.searchingGpsApprox = "Búsqueda de dispositivos GPS\n(Aprox. 30 segundos)";
    StringTable.noGpsReader = "No se ha encontrado ningún lector de GPS";
    StringTable.noGpsReaderSelected = "No se ha seleccionado ningún lector de GPS";
    // Ends with "error: " plus a trailing space, so it reads as a prefix. The trailing space is
    // part of the stored value and separates any text a caller appends after it.
    StringTable.searchGpsFailed = "La búsqueda de dispositivos GPS ha fallado.\nerror: ";
    // Two-element array: index 0 is the "on" caption and index 1 the "off" caption.
    // enabledDisabledOptions later gets an equal pair in the same order, but as its own array.
    // Writing into an element of one array leaves the other unchanged.
    StringTable.onOffOptions = new String[]{
        "Activado","Desactivado"
    };
    StringTable.confirm = "Confirme";
    StringTable.confirmResetQuestion = "¿Seguro que quiere restablecer esta propiedad?";
    StringTable.confirmRestartQuestion = "Este cambio requiere un reinicio, ape @ map se terminará automáticamente.";
    StringTable.restartNotice = "Este cambio requiere reiniciar el dispositivo.";
    // The '\n\n' pair leaves an empty line between the notice and the closing question when the
    // text is shown as plain text.
    StringTable.changeRestartNotice = "Los cambios hechos en la configuración sólo tendrán efecto cuando se reinicie ape@map.\n\n¿Desea cerrar ape@map ahora?";
    // Holds the literal characters '&quot;', because Java does not decode HTML entities in string
    // literals. They become a quote mark only if the text is rendered as HTML; shown as plain
    // text, the entity appears as written. The '\n' breaks, by contrast, are real newline
    // characters.
    StringTable.bluetoothGpsRemoved = "El uso de la función GPS Bluetooth ya no se admite en mono @ mapa.\nPor favor, utilice una aplicación de proveedor de GPS de los Objetivos de jugar.\nEs lo que quieren descargar nuestro ( &quot;Proveedor de Bluetooth GPS ') recomendación?";
    StringTable.editLabel = "Editar";
    StringTable.resetLabel = "Restablecer";
    StringTable.exit = "Salir";
    StringTable.appExit = "Al salir de mono @ mapa";
    StringTable.back = "Volver";
    // A single '<' character. Where a text is rendered as HTML, a bare '<' can be taken as the
    // start of a tag rather than shown as a visible character.
    StringTable.lessThan = "<";
    StringTable.standard = "estándar";
    StringTable.urlNoCoordinates = "¡Esta URL no contiene coordenadas y no es compatible!";
    StringTable.notSupportedFormat = "¡Este formato de archivo no es compatible!";
    StringTable.demoModeMap = "Está actualmente en modo de demostración, por lo tanto, se muestra el mapa actual Apemap.";
    StringTable.demoRemaining = "Demo-duración";
    StringTable.askUnlock = "Desbloquear Ahora?";
    // Mixes a single '\n' and a '\n\n' pair, so the explanation and the closing question sit in
    // separate paragraphs. The space before the second break is part of the value.
    StringTable.recordingRunning = "Se está trazando una pista.\nSi cierra ape@map, el trazado se interrumpirá y sólo se reanudará cuando inicie ape@maps de nuevo. \n\n¿Desea salir de todos modos?";
    StringTable.trackEmpty = "La pista está vacía";
    StringTable.close = "Cerrar";
    StringTable.settings = "Ajustes";
    StringTable.settingsLicenseNumbers = "Introducir los ajustes, de los números de sistema de licencias";
    StringTable.open = "Abrir";
    StringTable.save = "Guardar";
    StringTable.delete = "Borrar";
    StringTable.wait = "Espere...";
    StringTable.important = "Importante";
    StringTable.newFolder = "Nueva carpeta";
    StringTable.existingFolder = "carpeta existente";
    StringTable.entries = "Mensajes";
    StringTable.entry = "entrada";
    StringTable.folder = "expediente";
    StringTable.currentFolder = "Carpeta actual";
    StringTable.renameAlt = "Cambiar nombre";
    StringTable.copy = "Copiar";
    StringTable.cut = "Cortar";
    StringTable.insert = "Pegar";
    StringTable.sendAction = "Enviar";
    StringTable.sendTo = "Enviar a ...";
    StringTable.sendEmailApps = "Enviar con el correo electrónico y otras aplicaciones";
    StringTable.sendBtn = "Enviar";
    StringTable.standardVersion = "Versión estándar";
    StringTable.fullVersion = "Versión completa";
    StringTable.selectMapFolder = "Seleccionar directorio de mapas";
    StringTable.searchResult = "Resultado de la búsqueda";
    // A standalone sentence with no '@' marker, so nothing is inserted into it.
    StringTable.lastSearchResultHint = "Se muestra el resultado de la búsqueda letze, búsqueda local o el Tour Buscar";
    StringTable.searchTerm = "Término de búsqueda";
    StringTable.helpLabel = "PC / Ayuda";
    StringTable.helpConnectPc = "Ayuda, que conecta a la PC";
    StringTable.help2 = "Ayuda";
    StringTable.attention = "Atención";
    StringTable.ignore = "Omitir";
    StringTable.noteColon = "Nota:";
    StringTable.storageCard = "Tarjeta de memoria";
    StringTable.targetPoint = "Punto de destino";
    // distanceLabel ends with a colon for use in front of a value. distanceLabelGeneric further
    // down holds the same word without the colon.
    StringTable.distanceLabel = "Distancia:";
    StringTable.zoomLabel = "Ampliar";
    StringTable.gpsConnection = "Conexión GPS";
    StringTable.difficulty = "Dificultad";
    StringTable.radius = "Perímetro";
    StringTable.noSearchRadius = "Sin radio de búsqueda";
    StringTable.mapPointForRadiusSearch = "Punto del mapa de radio de búsqueda";
    StringTable.sortBy = "Ordenar por";
    StringTable.offline = "Sin conexión";
    StringTable.sportTypes = "Tipo de deporte";
    StringTable.moreSports = "más deportes";
    StringTable.searchingSatellites = "Buscando satélite...";
    StringTable.withNetwork = "en la red";
    StringTable.withoutNetwork = "fuera de la red";
    StringTable.distanceLabelGeneric = "Distancia";
    StringTable.searchStarted = "Búsqueda iniciada...";
    // The ellipsis here is the single '…' character. The neighbouring loading texts use three
    // separate dots, so string comparisons between them would not match.
    StringTable.loadingTour = "Cargando recorrido…";
    StringTable.loadingTrack = "Cargando pista...";
    StringTable.goTo = "Ir a";
    StringTable.km = "km";
    // Names a menu entry by quoting its caption inside single quotes. If that caption is reworded,
    // this help text still quotes the old words.
    StringTable.offlineSaveHelp = "Para guardar los mapas, haga clic en la flecha situada a la derecha del mapa deseado y seleccione 'Precargar mapa'.";
    StringTable.onlineHelp = "Ayuda en línea";
    StringTable.deleteUnusedOnline = "¿Borrar ahora los mapas en línea no utilizados? (NOTA: este proceso puede tardar algún tiempo)";
    StringTable.top50NoOffline = "Los mapas Top50 no pueden guardarse sin conexión.";
    StringTable.googleNoOffline = "Google Maps apoyan la línea no salva.";
    StringTable.threeDNoOffline = "Los mapas en 3D no pueden guardarse sin conexión.";
    StringTable.mapOpenFailed = "El mapa no se ha podido abrir.";
    StringTable.licenseMap = "Mapa con licencia";
    StringTable.onlineMap = "Mapa en línea";
    StringTable.offlineMap = "mapa offline";
    StringTable.onlineMap3D = "Mapa en 3D en línea";
    StringTable.size = "Tamaño";
    StringTable.sizeWorldwide = "Tamaño en todo el mundo";
    StringTable.mapGroup = "Grupo de mapas";
    StringTable.altitudeData = "Datos de elevación";
    StringTable.more = "Más ...";
    StringTable.show = "Mostrar";
    StringTable.asTarget = "Como punto de destino";
    StringTable.navigateTo = "Navegue a";
    StringTable.loadMaps2 = "Cargando los mapas";
    StringTable.threeDSummit = "Localizador 3D de cumbres";
    // A single instruction sentence with no markers or breaks. It can be shown as is.
    StringTable.compassCalibrateHint = "Por favor, calibre la brújula haciendo varios movimientos en forma de ocho y luego sostenga el teléfono en posición vertical.";
    StringTable.unlock = "Activar";
    StringTable.customersAlsoBought = "Otros clientes compraron también:";
    StringTable.products = "Productos";
    StringTable.loadProductInfo = "Cargando información del producto...";
    StringTable.restore = "Restaurar";
    StringTable.activate = "Activar";
    StringTable.newerMapVersion = "'Guardar tarjeta: Web' versión más reciente mapa bajo";
    StringTable.startSettings = "la configuración de inicio";
    StringTable.rightsPermissionsNote = "ape @ map ahora requiere compartir los derechos de acceso para el almacenamiento de mapas de senderismo y navegación.";
    // Combines '<br><br>' tags with '&quot;' entities. It reads correctly only where the text is
    // rendered as HTML; as plain text, both the tags and the entities appear literally.
    StringTable.apeMapPermissionsNotice = "ape @ map requiere la liberación de derechos de acceso para el almacenamiento de mapas de senderismo y navegación.<br><br> &quot;Permitir siempre&quot; es necesario para grabar recorridos / pistas; de lo contrario, la grabación en segundo plano puede finalizar de forma prematura.";
    // Contains one '@' marker in the middle of the sentence. By the wording it stands where a
    // number of activations goes, so whatever fills it must supply that value.
    StringTable.activationLimitMsg = "Activar no es posible ya activado @ veces.";
    StringTable.activationExpired = "Habilitar ya no es posible el tiempo vencido.";
    StringTable.filterLabel = "filtros";
    StringTable.filterSorting = "Filtros / Clasificación";
    StringTable.licenseInfo = "Información de licencia";
    StringTable.productInfo = "Información del producto";
    StringTable.details = "Detalles";
    StringTable.licenseValidUntil = "Licencia válida hasta:";
    StringTable.placeData = "Datos de ubicación";
    StringTable.placeDataAccess = "Base de datos / acceso a los datos de ubicación";
    StringTable.freeMaps = "Mapas gratuitos";
    StringTable.licenseMaps = "Mapas con licencia";
    StringTable.vectorMaps = "Mapas vectoriales";
    StringTable.pixelMaps = "Mapas de píxel";
    StringTable.onlineMaps = "Mapas en línea";
    StringTable.loadOnlineMaps = "Cargando mapas en línea";
    StringTable.noLicenseMap = "No tiene licencia para este mapa.";
    StringTable.noLicenseProRequired = "No tiene licencia para ape@map Pro.";
    StringTable.notEnoughMemoryMap = "Memoria insuficiente para este mapa.";
    StringTable.mapIncomplete = "El mapa no está completo.";
    StringTable.containedOfflineMaps = "\n mapas sin conexión incluidos:";
    StringTable.fileName = "Nombre del archivo";
    StringTable.next = "Continuar";
    StringTable.tMobileAction = "T-Mobile AustrianMap Acción\nEsta tarjeta se puede a la '@' Uso gratuito";
    StringTable.telekomAction = "TeleRing AustrianMap Acción\nEsta tarjeta se puede utilizar libremente @.";
    StringTable.mapPositionCoordinates = "las coordenadas de búsqueda";
    StringTable.manualWorldCoordinates = "La entrada manual de coordenadas mundo";
    StringTable.transaction = "Transacción";
    StringTable.transactions = "Transacciones";
    StringTable.restoredSuccess = "restaurado con éxito";
    StringTable.notRestored = "no ha sido restaurado";
    StringTable.licenseCode = "¿Tiene una licencia? Su código:";
    StringTable.price = "Precio";
    StringTable.buy = "Comprar";
    StringTable.moreInfo = "Más información";
    StringTable.notAvailable = "No está disponible";
    StringTable.purchaseInProgressWarn = "Actualmente se está realizando una compra. Por favor, finalice la compra antes de continuar.";
    // The SwissMap captions come in pairs: a short region name, then a longer hiking-map title
    // with a scale. The scale "1: 25.000" uses a period as the thousands separator and is fixed
    // text, not a formatted number.
    StringTable.swissNorthWest = "SwissMap Noroeste";
    StringTable.hikingSwitzerlandNW = "Mapa de senderismo Suiza 1: 25.000 (Noroeste)";
    StringTable.swissNorthEast = "SwissMap Noreste";
    StringTable.hikingSwitzerlandNE = "Mapa de senderismo Suiza 1: 25.000 (Noreste)";
    StringTable.swissSouthEast = "SwissMap Sureste";
    // Despite the "SW" in its name, this field receives the south-east hiking-map title
    // ("Sureste"). The south-west title is stored in hikingSwitzerlandSWAlt, on the next pair.
    StringTable.hikingSwitzerlandSW = "Mapa de senderismo Suiza 1: 25.000 (Sureste)";
    StringTable.swissSouthWest = "SwissMap Suroeste";
    StringTable.hikingSwitzerlandSWAlt = "Mapa de senderismo Suiza 1: 25.000 (Suroeste)";
    StringTable.austrianMap = "AustrianMap";
    StringTable.austrianMapTMobile = "AustrianMap T-Mobile";
    // The scale in this title and in the following regional titles is literal text written with
    // Spanish digit grouping. No number formatting takes place here.
    StringTable.hikingAustria = "Mapa de senderismo Austria 1: 50.000";
    StringTable.corsica = "Córcega";
    StringTable.hikingCorsica = "Senderismo Mapa de Córcega 1: 50.000";
    StringTable.tuscany = "Toscana";
    StringTable.hikingMapTuscany = "Senderismo Mapa de Toscana 1: 50.000";
    StringTable.madeiraLabel = "Madeira";
    StringTable.wanderkarteMadeira = "Senderismo Mapa de Madeira 1: 50.000";
    StringTable.dayLabel = "Día";
    StringTable.monthLabel = "Mes";
    StringTable.shadowTime = "Tiempo de sombra";
    StringTable.shadowCalculation = "Cálculo de sombras";
    // desktopPcHotspot and desktopTethering share their first sentence. They differ only in the
    // connection type named at the end, and this one also ends with a trailing space.
    StringTable.desktopPcHotspot = "Por favor, inicie ape@map en su PC.\nLa sincronización de datos sólo funciona si su PC y su teléfono móvil están conectados entre sí a través de una conexión WiFi o de un punto de acceso personal. ";
    StringTable.desktopTethering = "Por favor, inicie ape@map en su PC.\nLa sincronización de datos sólo funciona si su PC y su teléfono móvil están conectados entre sí a través de una conexión WiFi o de anclaje a red.";
    StringTable.sameSourceTarget = "Los archivos de origen y de destino son idénticos; no es posible insertar.";
    StringTable.lowStorage = "Hay muy poca memoria disponible.";
    StringTable.availableStorage = "Memoria disponible:";
    StringTable.selectedMapsExist = "Los mapas seleccionados ya están disponibles";
    StringTable.selectedMapsLoaded = "Los mapas seleccionados se han cargado con éxito";
    StringTable.mapDeleted = "Mapa borrado";
    // The '\n\n' separates the question from the note in parentheses. The spaces around the break
    // are kept in the value.
    StringTable.downloadCancelled = "La descarga de mapas se ha interrumpido. ¿Deben eliminarse ahora los datos incompletos? \n\n (En caso negativo, la descarga puede continuarse más tarde)";
    StringTable.hint = "Nota";
    StringTable.enableGpsSettings = "En los ajustes del sistema \n active el GPS.";
    StringTable.enableGpsPermission = "En los ajustes del sistema permita que ape@map utilice el GPS.";
    // The '\n' splits the text into a failure statement and a device-specific explanation. Both
    // are fixed text.
    StringTable.gpsLocationFailed = "No se pudo determinar su ubicación.\nEn iPhone o iPad es necesario que al encender el GPS haya una conexión de red disponible. El modo avión no puede estar activado.";
    StringTable.backgroundUpdateHint = "La 'actualización en segundo plano' está desactivada, el trazado de la pista será interrumpido si ape@map está en segundo plano o el bloqueo automático bloquea el teléfono. (Consulte Ajustes; General; Actualización en segundo plano)";
    StringTable.energySaveMode = "El modo de ahorro de energía se activa en el móvil, en este modo, el GPS puede tener desviaciones.";
    StringTable.explorer = "Explorador";
    StringTable.question = "Pregunta";
    // The '@' sits inside single quotes, so whatever fills it appears quoted. For a name such as
    // Ruta1, the text would read "¿Seguro que quiere eliminar 'Ruta1'?".
    StringTable.confirmDeleteQuestion = "¿Seguro que quiere eliminar '@'?";
    StringTable.createDirectory = "Generar directorio";
    StringTable.name = "Nombre";
    // One '@' in quotes, followed by '\n\n' and the question. The inserted file name ends up on
    // the first line, above the blank line.
    StringTable.fileOverwriteQuestion = "El archivo '@' ya existe.\n\n¿Desea reemplazarlo?";
    StringTable.rename = "Cambiar nombre";
    StringTable.newName = "Nuevo nombre";
    // The '@' is the final character, so the inserted list of products ends the sentence with
    // nothing after it.
    StringTable.activateProducts = "Habilitar los siguientes productos: @";
    StringTable.restoredImported = "Con éxito importados:";
    StringTable.noProductsSelected = "No hay productos seleccionados!";
    // Two '@' markers. By the wording, the first is the number of activated devices and the second
    // the allowed total, so a caller must fill them in that order. With 2 and 5, the text reads
    // "Número de dispositivos activados: 2 de 5".
    StringTable.activatedDevicesCount = "Número de dispositivos activados: @ de @";
    StringTable.activatableUntil = "Activado en un nuevo dispositivo a: @";
    // A label followed by one '@', with the colon and space placed before the marker. The inserted
    // code follows directly after them.
    StringTable.licenseCodeColon = "Lizencode: @";
    StringTable.fetchingLicenses = "Obtenga licencias ...";
    StringTable.general = "General";
    StringTable.mapsLabel2 = "Mapas";
    StringTable.track = "Pista";
    StringTable.gps = "GPS";
    StringTable.communication = "Comunicación";
    StringTable.allSettings = "Todos los ajustes";
    StringTable.plugins = "Plugins";
    StringTable.displayLabel = "Visualización";
    StringTable.saveProfile = "Guardar perfil";
    StringTable.loadProfile = "Cargar perfil";
    StringTable.fullDisplay = "Pantalla completa";
    StringTable.maxZoomLevel = "Nivel máximo de zoom";
    // The '\n' puts the restart request on its own line, under the confirmation that the profile
    // was loaded.
    StringTable.profileLoaded = "El perfil se ha cargado correctamente.\nReinicie ahora ape@map para que se apliquen los nuevos cambios.";
    StringTable.profileSaved = "El perfil ha sido guardado con éxito en:";
    // The '\n\n' separates the statement that a feature needs an upgrade from the question asking
    // whether to activate it.
    StringTable.proFunctionQuestion = "Esta función requiere 'ape@map Pro'.\n\n¿Desea activarlo ahora?";
    // Three lines separated by '\n'. The product name sits alone on the middle line, in single
    // quotes.
    StringTable.proZoomNotice = "Para poder mostrar este nivel de zoom se necesita \n'ape@map Pro'\n(más información en www.hikeapp.example).";
    StringTable.mapLicenseRequired = "Para este mapa necesita una licencia.";
    StringTable.versionInfo = "Datos de la versión";
    StringTable.usedVersion = "versión utilizada";
    StringTable.mapKey = "llave de tarjeta";
    StringTable.versions = "versiones";
    StringTable.versionLabel = "versión";
    StringTable.lastGpsDeviceHint = "Guarda el último dispositivo GPS utilizado con éxito.\nSi restablece esta propiedad, tendrán que buscarse nuevos dispositivos GPS durante la próxima conexión.";
    StringTable.searchingGpsDevices = "Buscando dispositivos GPS...";
    StringTable.gpsConnectFailed = "La conexión con el GPS ha fallado";
    StringTable.faultyMapdescriptors = "Se han encontrado uno o varios Mapdescriptor(s) erróneos. ";
    StringTable.gpsOutsideMap = "Posición GPS fuera del mapa.";
    StringTable.gpsSource = "Fuente GPS";
    StringTable.gpsConnectionHint = "Especifica qué conexión de GPS se debe utilizar.";
    // Two entries, "GPS" then "Bluetooth_GPS". The underscore is part of the caption as stored.
    StringTable.gpsSourceOptions = new String[]{
        "GPS","Bluetooth_GPS"
    };
    // Starts with the same two entries, in the same order, as gpsSourceOptions and adds a third.
    // An index valid for the shorter array therefore picks the same caption here, and index 2
    // exists only in this array.
    StringTable.gpsSourceOptionsHge = new String[]{
        "GPS","Bluetooth_GPS","HGE-100"
    };
    StringTable.displayOrientation = "Orientación de la pantalla";
    // Names the choice 'sensor' in lowercase inside quotes, while the matching option below is
    // capitalized "Sensor". The hint quotes the option by meaning, not by exact text.
    StringTable.orientationHint = "Especifica si se utiliza la pantalla en formato vertical u horizontal. Seleccionando 'sensor', la orientación se ajusta automáticamente a la posición del teléfono móvil.";
    // Three orientation captions at indices 0 to 2. The separate fields portraitOrientation,
    // landscapeLabel and sensorLabel later receive the same three literals, and through interning
    // they share the same String objects.
    StringTable.orientationOptions = new String[]{
        "Vertical","Horizontal","Sensor"
    };
    StringTable.aGpsSupport = "GPS asistido";
    // Ends with two spaces. They are part of the value and show up if the text is trimmed,
    // compared or concatenated.
    StringTable.aGpsHint = "Con el GPS asistido se establecerá una conexión a Internet (siempre que esté disponible) para acelerar la búsqueda de la ubicación actual. Esto puede generar costes en función de su contrato de teléfono móvil.  ";
    StringTable.localDistanceCalc = "Cálculo de la distancia local";
    StringTable.workaroundDistance = "Solución para el cálculo incorrecto de la distancia en el sistema operativo móvil o en el firmware";
    StringTable.trackPreTrail = "dedo del pie de pista";
    StringTable.toggleTrackPreTrail = "Activar / desactivar Trackvorspur";
    // Three entries: plain on, on with the crosshair, and off. trackNavArrowHint quotes the first
    // two of these captions word for word, so rewording an entry here leaves that hint quoting the
    // old text.
    StringTable.crosshairOptions = new String[]{
        "Activado","Activado (con retícula)","Desactivado"
    };
    StringTable.trackNavArrow = "Flecha de navegación de la pista";
    // Mixes straight single quotes with typographic double quotes. Both are ordinary characters in
    // the literal and need no escaping.
    StringTable.trackNavArrowHint = "Con 'Activado', si ha abierto una pista y su posición actual se encuentra cerca de la pista, se mostrará en lugar de la retícula la “flecha de navegación de la pista”. Con 'Activado (con retícula)' aparecerá además la 'flecha de navegación de la pista'";
    StringTable.useCompass = "Usar la brújula";
    StringTable.magneticCompassHint = "Si está activada, la brújula magnética de su teléfono se utilizará siempre que usted no esté en movimiento.  Reconocerá que la brújula magnética se está usando cuando la flecha de dirección de la brújula parpadee en verde claro en vez de en azul. ";
    StringTable.perspectiveView = "Vista en perspectiva";
    // Two entries, "3D" at index 0 and "2.5D" at index 1. The period in "2.5D" is part of the
    // caption and is not a locale-formatted number.
    StringTable.perspectiveOptions = new String[]{
        "3D","2.5D"
    };
    StringTable.threeDCache = "Caché de los mapa en 3D";
    StringTable.switchTo3DFast = "El cambio a mapas en 3D es muy rápido";
    // The 50-200 range appears in the caption only as text. Nothing here enforces it.
    StringTable.altitudeFactor = "Factor altitud en % (50-200)";
    StringTable.altitudeAdjustHint = "Con esto se puede cambiar la altura de la montaña artificialmente";
    StringTable.threeDBeta = "Beta 3D";
    StringTable.enable3DWeakPhones = "Activar el 3D para móviles (poco potentes). La función no está garantizada, puede provocar un fallo general en la aplicación.";
    StringTable.shadowDistanceReduced = "Distancia de la sombra reducida";
    StringTable.reducedShadowDistance = "Distancia de la sombra reducida para un rendimiento de representación más alto";
    StringTable.framesOverview = "Fotogramas/segundo (visión general)";
    StringTable.framesPerSecondBattery = "El número de fotogramas/segundo puede reducirse para un mejor rendimiento de la batería";
    StringTable.framesNavigation = "Fotogramas/segundo (navegación)";
    StringTable.deleteLicensesPhone = "Eliminar de licencias del teléfono";
    StringTable.offlineActivationHint = "Si no se activa, el mapa del recorrido sólo se precargará. Puede activarlo más tarde sin necesidad de volver a descargarlo. Una vista detallada del mapa sólo es posible después de haberlo activado. ";
    StringTable.permanentBacklight = "Iluminación constante";
    StringTable.backlightHint = "Si se activa, la iluminación de la pantalla se mantiene siempre que ape@map esté en primer plano. Esto aumenta, sin embargo, el consumo de batería considerablemente.";
    // Index 0 is the off caption and indices 1 and 2 carry percentages written as text ("50%",
    // "100%"). Nothing in this array is numeric.
    StringTable.percentOptions = new String[]{
        "Desactivado","50%","100%"
    };
    StringTable.functionBarHeight = "Barra de herramientas Altura";
    StringTable.functionBarHeightHint = "Indica la altura relativa a la altura de la pantalla (1/4 o 1/3) de la barra de herramientas.";
    // Lists one third first and one quarter second. functionBarHeightHint names them the other way
    // round, "(1/4 o 1/3)", so the hint's order says nothing about which index holds which
    // caption.
    StringTable.functionBarOptions = new String[]{
        "1/3 de la pantalla","1/4 de la pantalla"
    };
    StringTable.coordinatesFormat = "Formato de coordenadas";
    StringTable.coordinateFormatHint = "Establece el formato de coordenadas GPS por defecto para la visualización de coordenadas.";
    StringTable.altitudeCorrection = "Corrección de la altura";
    // Describes an offset that is added to the altitude from the GPS receiver. The text only
    // explains the setting and holds no value or limit of its own.
    StringTable.altitudeOffsetHint = "Este valor se añadirá al valor de altitud suministrado por el GPS. Esto le permite corregir una desviación permanente del valor de la altura de su GPS.";
    StringTable.determineAltitudes = "Determinar los valores de altura";
    // Quotes three option names, 'GPS', 'Modelo de altura' and 'Presión de aire', inside the help
    // text. Those quoted words must be kept in step by hand with whatever captions the user
    // actually sees for those choices.
    StringTable.altitudeMethodHint = "Establece cómo se determinan los valores de altura. Con la opción 'GPS' se utiliza el valor de altura del GPS. Activando 'Modelo de altura' se utilizará el valor del modelo de altura. Activando 'Presión de aire' la altura estará determinada por el altímetro barométrico.";
    StringTable.altitudeFilter = "Filtro de altura";
    StringTable.altitudeFilterHint = "Determina cómo se filtran los valores de altura. Con un filtro fuerte se suprimirán por un lado mejor los valores erráticos, mientras que por otro no se registrarán las pequeñas variaciones de nivel.";
    // The four filter strengths are stored as separate fields, not as an array, so their order is
    // set only by the code that uses them, not by this constructor.
    StringTable.noFilter = "Sin filtros";
    StringTable.lightFilter = "Filtro leve";
    StringTable.strongFilter = "Filtro fuerte";
    StringTable.veryStrongFilter = "Filtro muy fuerte";
    // The caption contains a literal "XX" in place of a number. No '@' marker is used, so no value
    // is inserted into it.
    StringTable.pointEvery30s = "Punto de seguimiento de la pista cada XX segundos";
    // Quotes the caption of pointEveryMeters word for word, between a typographic opening quote
    // and a straight closing quote. Editing that caption requires editing this hint too.
    StringTable.trackPointIntervalHint = "El siguiente punto de la pista se registrará por lo menos en este intervalo de tiempo, siempre que el valor de la distancia establecido previamente en “Punto de seguimiento de la pista cada XX metros' no haya sido sobrepasado. ";
    StringTable.pointEveryMeters = "Punto de seguimiento de la pista cada XX metros";
    StringTable.nextTrackPointDistance = "El siguiente punto de la pista se registrará como más tarde, cuando se alcance esta distancia";
    StringTable.autoSaveInterval = "Intervalo de autoguardado";
    StringTable.autoSaveTrackHint = "La pista se guardará automáticamente cada vez que se alcance el número de nuevos puntos de la pista establecidos. ";
    StringTable.trackLengthPoints = "Longitud del trazado en puntos";
    // A long help paragraph whose only dynamic part is its reference to the recording rules. It
    // contains no markers.
    StringTable.trackTrailHint = "Para una mejor orientación, se mostrará también la última parte de su movimiento en el mapa aunque no esté trazando ninguna pista. Esto se llama en ape@map recorrido. El trazado contiene como máximo este número de puntos registrados. Durante el registro de los puntos del trazado se aplican los mismos criterios y parámetros que para el registro de la pista.";
    StringTable.showTrail = "Mostrar el trazado";
    // Quotes the caption stored in trackLengthPoints ('Longitud del trazado en puntos'). The
    // parenthesis it opens is not closed inside this literal.
    StringTable.trailVisibilityHint = "Establece las condiciones en las que debe mostrarse el 'trazado'. (Puede encontrar una definición del término 'trazado' en la ayuda de la propiedad 'Longitud del trazado en puntos'.";
    // Index 0 means never, index 1 only when no track is open, and index 2 always, following the
    // order of the literals.
    StringTable.trailDisplayOptions = new String[]{
        "Nunca","Si no hay ninguna pista","Siempre"
    };
    StringTable.autoPosition = "Posición automática";
    // The 16 seconds is stated as text. Changing an actual delay elsewhere does not update this
    // sentence.
    StringTable.crosshairAutoHint = "Si está activada, la retícula se activará después de 16 segundos sin interacción del usuario y el mapa se ajustará a la posición actual. ";
    StringTable.androidAltitudeFilter = "filtro de altitud Android";
    StringTable.androidAltitudeFilterHint = "En algunos teléfonos Android, hay un error en los valores de altura, este filtro intenta corregir la";
    StringTable.positionInfoHeader = "Información de la posición en el panel de información ";
    StringTable.positionInfoLineHint = "Con esto puede visualizar fácilmente la posición actual en el panel de información.";
    StringTable.trackDirectoryApp = "Trackverzeichenis App / apemap";
    StringTable.appDirectoryHint = "En apemap usamos el directorio 'apemap / tracks', que también se conserva durante la desinstalación. Para la aplicación utilizamos el directorio de la aplicación.";
    // Two entries, the lowercase word for the application at index 0 and a directory name at index
    // 1. appDirectoryHint describes both choices in its own words.
    StringTable.appOrApemapOptions = new String[]{
        "aplicación","apemap"
    };
    StringTable.newTrackDirectory = "Nueva señal de pista";
    StringTable.filterTrack = "Filtrar pista";
    StringTable.filterHint = "El filtro elimina los puntos erróneos al trazar una pista. En los dispositivos con GPS de baja calidad puede que se descarten demasiados puntos, de modo que puede ser útil desactivar el filtro.";
    StringTable.useNewTrackOnStart = "Utilice una nueva pista en el reinicio";
    StringTable.newTrackAtStart = "Se crea una nueva pista en el arranque cuando cierre fue una pista en Aufzeichnug";
    StringTable.center = "Punto central";
    StringTable.pointModeHint = "Establece el modo para el punto en la posición actual.";
    StringTable.directionPointer = "Puntero de dirección";
    StringTable.directionPointerMode = "Establece el modo para el puntero de dirección (flecha naranja en el centro).";
    StringTable.directionCompass = "Puntero de dirección (brújula)";
    StringTable.compassDirectionHint = "Establece el modo para el puntero de dirección de la brújula (flecha triangular naranja en el limbo de la brújula).";
    StringTable.altitudeCorrectionAlt = "Ajuste de la altura";
    StringTable.useNms = "Usar NMS";
    StringTable.nmsExplanation = "NMS significa (N)avigation (M)essage (S)ystem por sus siglas en inglés y se trata de mensajes SMS que contienen coordenadas espaciales. Así se pueden enviar fácilmente mensajes con la posición para, por ejemplo, comunicar su posición a alguien. ";
    StringTable.ownContacts = "Utilizar los contactos propios";
    StringTable.contactsRecipientHint = "Con ello tiene la posibilidad de elegir como destinatario de su NMS a un contacto de su lista. ";
    StringTable.syncOwnContacts = "Sincronizar Mis contactos";
    StringTable.contactsCacheHint = "En algunos teléfonos el acceso a los contactos es muy lento. En este caso, es útil que ape@map seleccione sus contactos y los guarde en la memoria intermedia para facilitar un acceso más rápido. Los datos sólo se almacenan en el teléfono y de forma cifrada.";
    StringTable.menuMinHeight = "Altura mínima de los elementos del menú";
    // A single help sentence with a semicolon; no markers or breaks.
    StringTable.menuMinHeightHint = "Determina la altura mínima de los puntos del menú. Los elementos son siempre al menos tan grandes como se indica aquí; para presionar levemente el elemento puede ser útil aumentar la altura de los elementos.";
    StringTable.displayOrientationAlt = "Orientación de la pantalla";
    // portraitOrientation, landscapeLabel and sensorLabel hold the same three captions as
    // orientationOptions, in the same order. Because of interning they point to the same String
    // objects as the array elements, but the array itself is a separate object.
    StringTable.portraitOrientation = "Vertical";
    StringTable.landscapeLabel = "Horizontal";
    StringTable.sensorLabel = "Sensor";
    StringTable.menuBoldHint = "Elementos actuales del menú en negrita";
    StringTable.boldMenuHint = "Si está activado, el texto del elemento actual del menú se mostrará en negrita.";
    StringTable.trackLineWidth = "Grosor de la línea de la pista";
    StringTable.trackLineWidthHint = "Grosor de línea para la representación de pista (y del trazado).";
    StringTable.pointerSize = "Tamaño del puntero";
    StringTable.navArrowSize = "Tamaño de las flechas de navegación.";
    StringTable.centerSize = "Tamaño del punto central";
    StringTable.centerSizeHint = "Tamaño del punto central.";
    StringTable.poiSize = "Poigrösse";
    StringTable.poiSizeHint = "Tamaño de la PDI.";
    StringTable.displayHint = "Representación, puntero de dirección, cambio de mapas, ...";
    StringTable.displayIntervalHint = "Representación, distancia, trazado, almacenamiento, puntero de navegación, señalización, ...";
    StringTable.searchRadiusWaypoint = "Radio de búsqueda, distancia de balizas";
    StringTable.gpsSourceHint = "Fuente GPS (interna, Bluetooth), corrección de la altitud, A-GPS, ...";
    StringTable.threeDHint = "Mapa en 3D, representación, caché ";
    StringTable.workDirPath = "Ruta del directorio de trabajo";
    StringTable.navigationMessages = "Mensajes de navegación, ...";
    StringTable.soundsSetting = "Establecimiento de los sonidos utilizados";
    StringTable.displayOrientationEtc = "Orientación de la pantalla, iluminación, color, ...";
    StringTable.sizeGenderAgeWeight = "Tamaño, sexo, edad, peso, ...";
    StringTable.personalData = "Datos personales";
    // Four width captions at indices 0 to 3, running from narrow to very thick.
    StringTable.trackWidthOptions = new String[]{
        "Estrecho","Normal","Grueso","Muy grueso"
    };
    // sizeOptions and sizeOptionsSmall both have three entries. They use different words, so a
    // caller picking one of the two arrays also picks which set of captions appears.
    StringTable.sizeOptions = new String[]{
        "Normal","Grande","Muy grande"
    };
    StringTable.sizeOptionsSmall = new String[]{
        "Mezquino","Normalidad","Gran"
    };
    StringTable.trackColor = "Color de la pista";
    StringTable.trackColorHint = "Color con el que se marca la pista actualmente abierta en el mapa.";
    StringTable.courseColor = "Color de golf";
    // Describes the color used for the direction arrow, although the caption above it uses a
    // different word. The pairing between caption and hint is set only by the field names.
    StringTable.courseColorHint = "Color con el curso se ilustrará mediante una flecha.";
    StringTable.trailColor = "Color del trazado";
    StringTable.trailColorHint = "Color con el que se marca el trazado o la pista actualmente trazada en el mapa.";
    StringTable.positionColor = "Color del punto de posición";
    StringTable.centerColor = "Color con el que se marca el punto central en el mapa.";
    StringTable.pointerColor = "Color del puntero";
    StringTable.navPointerColorHint = "Color del puntero de navegación.";
    StringTable.whistleDisplayWake = "Tuberías pantalla de activación";
    StringTable.whistleUnlock = "Cuando la pantalla por orden Pfeif se volvió eingesaltet.";
    StringTable.whistleDetectionOn = "Detección Pfeif encendido.";
    StringTable.autoMapSwitch = "Cambio de mapa automático";
    // The trailing space after the final period is part of the value.
    StringTable.autoMapChangeHint = "Cambia automáticamente el mapa si el actual llega a su límite y hay otro disponible que cubra la región. ";
    StringTable.disableGpsBackground = "Desactivar el GPS en segundo plano";
    // Lists the conditions under which GPS is turned off in the background: no track being
    // recorded and no statistics running. These conditions appear here only as user-facing text.
    StringTable.gpsOffInBackgroundHint = "Si se activa, el GPS se apagará cuando inicie ape@map en segundo plano, siempre que no se esté trazando ninguna pista y no haya estadísticas en funcionamiento. Con ello se reduce el consumo de energía, pero puede causar que tarde unos segundos en encontrar la posición actual cuando traiga ape@map de nuevo al primer plano.";
    StringTable.gpsLogging = "Registro del GPS";
    StringTable.nmeaLogHint = "Se utiliza para analizar los errores del GPS. Todos los datos que envía el GPS se registran en el archivo 'nmea.log'.";
    StringTable.apemapStorageHardware = "Apemap almacenamiento y hardware";
    StringTable.useHardwareId = "Usar hardware";
    StringTable.hardwareIdHint = "La detección de hardware es necesaria para licencias o tarjetas antiguas en algunos casos y consulta el IMEI";
    StringTable.tones = "Sonidos";
    StringTable.gpsSignalAvailable = "Señal GPS disponible";
    StringTable.gpsSignalAvailableTemp = "Sonará cuando la señal GPS esté disponible (también después de interrupciones temporales)";
    StringTable.gpsSignalLost = "Señal GPS perdida";
    StringTable.gpsLostSoundHint = "Sonará cuando la señal GPS ya no esté disponible.";
    StringTable.trackLost = "Pista perdida";
    // Refers to a track setting by quoting the word 'cero'. If that setting's caption changes,
    // this text has to be changed by hand.
    StringTable.deviationWarning = "Sonará cuando se aleje demasiado de la pista. (Consulte la configuración 'cero' en Pistas)";
    StringTable.nmsReceivedAlert = "NMS recibido";
    StringTable.newNmsSoundHint = "Sonará cuando reciba un nuevo NMS.";
    StringTable.startLabel = "Comenzar";
    StringTable.stop = "Detener";
    StringTable.coordinates = "Introducir coordenadas";
    // The color names are separate String fields, not an array, so adding a color does not shift
    // any index here. darkBlue is the only color name assigned English text.
    StringTable.magenta = "Magenta";
    StringTable.red = "Rojo";
    StringTable.blue = "Azul";
    StringTable.green = "Verde";
    StringTable.yellow = "Amarillo";
    StringTable.orange = "Naranja";
    StringTable.black = "Negro";
    StringTable.white = "Blanco";
    StringTable.turquoise = "Turquesa";
    StringTable.lightTurquoise = "Celeste claro";
    StringTable.yellowGreen = "Amarillo limón";
    StringTable.purple = "Púrpura";
    // The value is English, unlike the other color names around it.
    StringTable.darkBlue = "Dark Blue";
    StringTable.menu = "Menú";
    StringTable.chooseColor = "Elegir color";
    StringTable.defineColor = "Definir color";
    StringTable.currentColor = "Color actual";
    StringTable.colorName = "Nombre del color";
    StringTable.newColor = "Nuevo color";
    StringTable.infoLine1 = "Barra de información 1";
    StringTable.infoLine2 = "Barra de información 2";
    // Same words as searchingSatellites but with a space before the dots, so the two strings are
    // not equal under String.equals.
    StringTable.searchingSatellitesAlt = "Buscando satélite ...";
    StringTable.gpsDisabled = "El GPS está desactivado en el teléfono móvil.";
    // The second line ends with "como" and no trailing space or colon. Text appended directly to
    // it would touch the last word unless the caller adds a separator.
    StringTable.trackRecordingStopped = "El trazado de la pista ha terminado.\nPista guardada como";
    StringTable.chooseTrackName = "Elegir nombre para la pista";
    StringTable.dateOnly = "Sólo fecha";
    StringTable.currentAddressHint = "Dirección actual de la posición del mapa en el momento";
    StringTable.dateAddress = "Fecha + dirección actual";
    StringTable.maps2 = "Mapas";
    StringTable.gpsLabel = "GPS";
    StringTable.gpsOnOffHint = "GPS, la información de estado activado / desactivado avanzado GPS";
    StringTable.trackManagement = "Gestión de pistas";
    StringTable.setTarget = "Establecer el punto de destino";
    StringTable.setTargetFromMap = "Establece la posición actual en el mapa como punto de destino";
    StringTable.clearTarget = "Eliminar punto de destino";
    // A single short sentence; no markers or breaks.
    StringTable.removeTarget = "Elimina las últimas leyes de punto final";
    StringTable.placeSearch = "Buscar";
    StringTable.placeSearchHint = "Buscar un lugar por su nombre. Esto puede hacerse tanto en línea (red) como sin conexión si se han descargado bases de datos de localización locales.";
    StringTable.searchOptions = "opciones de búsqueda";
    StringTable.nmsManagement = "Gestión de NMS";
    StringTable.nmsTemplatesManage = "NMS y la gestión de las plantillas";
    StringTable.openTrackAlt = "Abrir pista";
    StringTable.openExistingTrack = "Abre una pista existente.";
    StringTable.trainingDiary = "Diario de entrenamiento";
    StringTable.statisticsAllTracks = "Estadísticas en todas las pistas";
    StringTable.trackOperations = "operaciones de pista";
    StringTable.withOpenedTrack = "Con la pista abierta.";
    StringTable.closeTrack = "Cerrar pista";
    StringTable.closeOpenedTrackHint = "Cierra la pista actualmente abierta.";
    StringTable.navigateToCoordinate = "Navegar hacia coordenada";
    StringTable.coordinateTargetHint = "Se puede insertar una coordenada que se establecerá como punto de destino.";
    StringTable.searchRoute = "Buscar ruta";
    StringTable.closeMap = "Cerrar mapa";
    StringTable.aboutApemap = "Acerca de ape@map";
    StringTable.editTrack = "Editar pista";
    StringTable.startTrackDrawHint = "Inicia la modalidad de caracteres para una pista existente.";
    StringTable.deleteLicenses = "Eliminar licencias";
    StringTable.resetTrack = "Restablecer trazado";
    StringTable.recordTrack = "Trazar una pista";
    // A parenthetical is included in the caption itself, so it is shown together with the caption
    // wherever that appears.
    StringTable.jumpRecordWindow = "Salta inmediatamente a la ventana trazar una pista (mitad superior de la pantalla)";
    StringTable.resumeOldTrack = "O continuar con la antigua pista";
    StringTable.selectionToggle = "Selección activada/desactivada";
    StringTable.addWaypoint = "Añadir baliza";
    StringTable.addNewWaypoint = "Añadir un nuevo punto de referencia";
    StringTable.sendErrorFileMenu = "Enviar archivo de error";
    StringTable.loadMaps = "Cargar mapas";
    StringTable.history = "Historial";
    StringTable.historyEmpty = "La historia está vacía.";
    StringTable.recentPlaces = "Recientemente buscado ubicaciones, rutas, posiciones";
    StringTable.deleteAllAlt = "Eliminar todo el historial";
    StringTable.advancedSearch = "Búsqueda avanzada";
    StringTable.searchLocalOffline = "Buscar de forma local (sin red)";
    StringTable.onlineSearch = "Búsqueda en línea (con alimentación)";
    StringTable.inMapPackage = "En paquete de la tarjeta";
    StringTable.navigateToStart = "Navegar hasta el punto de partida";
    // A single sentence with no markers or breaks.
    StringTable.startNavApp = "Iniciado una aplicación de navegación con el punto de inicio de las pistas abiertas";
    StringTable.save2 = "Guardar";
    StringTable.favorites = "favoritos";
    StringTable.yourFavorites = "sus favoritos";
    StringTable.addToFavorites = "Añadir a favoritos";
    StringTable.addFavoriteHint = "Añade la entrada a sus Favoritos";
    StringTable.noFolderTop = "No hay ninguna carpeta (Arriba)";
    StringTable.mapQuickCommand = "Tarjeta de comando rápido";
    StringTable.asQuickCommand = "como comando rápido";
    StringTable.myWaypoints = "Mis waypoints";
    StringTable.mapPreScaling = "Escala de los mapas";
    StringTable.downloadMapsPlaces = "Descarga Mapas / Lugares de Datos";
    StringTable.updateMaps = "Actualizar ";
    StringTable.saveMapWeb = "Guardar mapa: Web";
    // The parenthetical list of examples ends with "...", written as three dots, not the single
    // ellipsis character.
    StringTable.newPointHint = "Descargar mapas a través de sitios web de total de la tarjeta o enlaces a mapas web (OSM, Open Topo, ...)";
    StringTable.saveMapTotal = "Guardar mapa: total";
    StringTable.downloadPredefinedAreas = "La descarga de grandes áreas predefinidas mapa (Austria, Alemania 1/4)";
    StringTable.saveMapArea = "Guardar mapa: área";
    // The area limit is stated in the text only. Nothing here enforces a limit.
    StringTable.downloadFreeArea = "Descarga un área definida por el usuario de la tarjeta actual, máx. 10.000 m²";
    StringTable.deleteAreaMap = "Borrar mapa: área";
    StringTable.deleteFreeAreaHint = "La eliminación de un área definida por el usuario del mapa actual";
    StringTable.deleteMap = "Borrar mapa";
    StringTable.clearCache = "Borrar caché";
    StringTable.addToGroup = "Añadir al grupo";
    StringTable.removeFromGroup = "Eliminar del grupo";
    StringTable.removeGroup = "Eliminar grupo";
    StringTable.removeAllGroups = "Eliminar todos los grupos";
    StringTable.saveMapTrack = "Guardar mapa: pista";
    StringTable.downloadAroundTrack = "Descargar el mapa alrededor de la pista actualmente abierto.";
    StringTable.savePlaceData = "Guardar los datos de ubicación";
    StringTable.downloadPlaceData = "La descarga de datos espaciales para la línea de búsqueda local.";
    StringTable.add = "añadir";
    StringTable.addMaps = "Agrega más cartas";
    StringTable.addExternalMap = "Agregar mapa externo";
    StringTable.extraExternalMaps = "Tarjetas externas adicionales";
    StringTable.addMapPackage = "Agregar paquete de tarjeta";
    StringTable.downloadMapPackages = "Descargar paquetes de mapas";
    StringTable.addVectorMap = "Agregar mapa vectorial";
    StringTable.downloadVectorMap = "Descargar mapa vectorial";
    StringTable.mapUpdating = "El mapa se está actualizando ...";
    StringTable.externalLicenseImported = "La licencia externa ha sido importada.";
    StringTable.miscCommands = "Otros comandos";
    StringTable.waypointCommands = "Instrucciones de balizas";
    StringTable.waypointOperations = "Detalles de balizas";
    StringTable.trackCommands = "Instrucciones de pista";
    StringTable.trackOperationsAlt = "Detalles de pista";
    StringTable.searchCommands = "Instrucciones de búsqueda";
    StringTable.commands3D = "Instrucciones 3D";
    StringTable.vectorCommands = "Instrucciones vectoriales";
    StringTable.trackCommandsAlt = "seguimiento de pedidos";
    StringTable.variousTrackCommands = "Varios comandos de pista";
    StringTable.normal = "Normal";
    StringTable.standard3DStyle = "Estilo de mapa 3D estándar";
    StringTable.slopes = "Pendientes";
    StringTable.slopeColors = "Pendiente en colores";
    StringTable.shadow = "Sombra";
    StringTable.realtimeShadow = "Sombra en tiempo real";
    // summitFinder and summitView form a caption-plus-description pair, like the other style pairs
    // nearby (slopes and slopeColors, shadow and realtimeShadow).
    StringTable.summitFinder = "Buscador de cumbre";
    StringTable.summitView = "Vista para la búsqueda de cumbres";
    StringTable.normal2 = "Normal";
    StringTable.standardMapStyle = "Estilo de mapa estándar";
    StringTable.hikingTrails = "Rutas de senderismo";
    StringTable.hikingTrailsColors = "Rutas de senderismo en colores";
    StringTable.footBikeTrails = "Caminos peatonales y carriles bici";
    StringTable.footBikeColors = "Caminos peatonales y carriles bici en colores";
    StringTable.osma = "OSMA";
    StringTable.osmaStyle = "Estilo OSMA";
    StringTable.view2D = "vista 2D";
    StringTable.view3D = "vista 3D";
    StringTable.streetView = "ver calles";
    // The three quick-open captions are worded differently from one another, so the only thing
    // that ties each to its slot is the digit at the end.
    StringTable.quickOpenMap1 = "mapa abierto de forma rápida 1";
    StringTable.quickOpenMap2 = "Mapa abrir rápidamente 2";
    StringTable.quickOpenMap3 = "Mapa abrir rápidamente 3";
    StringTable.nmsReceivedLabel = "NMS recibido";
    StringTable.connectionUnavailable = "La conexión no está disponible.";
    StringTable.gpsManagement = "Gestión Gps";
    StringTable.connect = "Conectar";
    StringTable.connectEmu = "Conectar (UEM)";
    StringTable.disconnect = "Desconectar";
    StringTable.showGpsData = "Mostrar datos GPS";
    StringTable.searchDevices = "Buscar dispositivos";
    StringTable.gpsOnOff = "GPS encendido / apagado";
    StringTable.gpsConnectToggleHint = "Desconecta el GPS cuando esté conectado y viceversa";
    StringTable.openLastMap = "Abrir el último mapa";
    StringTable.noMatchingMap = "No se ha encontrado ningún mapa adecuado";
    StringTable.fileMissing = "El archivo no se encuentra disponible";
    StringTable.selectGpsDevice = "Por favor, elija un dispositivo GPS";
    // latitudeN and longitudeE carry the hemisphere letter in parentheses. The captions assume
    // north and east and do not change for other hemispheres.
    StringTable.latitudeN = "Ancho (N)";
    StringTable.longitudeE = "Largo (E)";
    StringTable.height = "Altura";
    StringTable.newValue = "Valor nuevo";
    StringTable.appDirectory = "Directorio de aplicaciones";
    StringTable.appDirectoryAlt = "Directorio de aplicaciones";
    StringTable.startShort = "Iniciar";
    StringTable.stop2 = "Detener";
    // Ends with a colon so that a list can follow it. The parentheses mark the plural as optional
    // in the same text.
    StringTable.pluginsActive = "Plug-in(s) siguiente(s) activado(s):";
    StringTable.missingDependency = "Dependencia no instalada";
    StringTable.wrongVersion = "Versión incorrecta. ¿Necesita quizás una actualización?";
    StringTable.unknownError = "Error desconocido";
    StringTable.requestAccessFailed = "La petición de acceso ha fallado. Compruebe el logcat para más detalles.";
    StringTable.channelUnavailable = "El canal no está disponible.";
    StringTable.antPlusService = "Falta un dependencia para ANT +.";
    StringTable.antPlusPluginHint = "Por favor, instale el servicio ANT + plugins o actualícelo.";
    StringTable.openPlayStore = "¿Desea abrir 'Google Play Store' e instalarlo ahora?";
    StringTable.hrDevices = "Dispositivos de frecuencia cardiaca";
    StringTable.searchDevicesDots = "Buscando dispositivos ...";
    // Names the platform's Bluetooth connectGatt call inside the message. That name is plain text
    // and is not linked to any code.
    StringTable.connectGattNoResult = "connectGatt no proporcionó ningún resultado";
    StringTable.connectionClosed = "Desconectado.";
    StringTable.noHeartRateService = "No se encontró ningún servicio de frecuencia cardíaca en el dispositivo.";
    StringTable.servicesUnavailable = "No se ha podido acceder a los servicios.";
    StringTable.heartRate = "Frecuencia cardíaca";
    StringTable.typeLabel = "Tipo";
    StringTable.currentValue = "Valor actual";
    StringTable.overlays = "Superposiciones";
    StringTable.overlayManagement = "Gestionar, actualizar las superposiciones de obstáculos";
    StringTable.overlaysUpdating = "Actualizar superposiciones ...";
    StringTable.positionWithNetwork = "Posición con red";
    StringTable.loadingDots = "Cargando ...";
    StringTable.gpsConnected = "GPS conectado";
    StringTable.gpsDisconnected = "GPS desconectado";
    StringTable.position = "Posición";
    StringTable.sendPosition = "Enviar esta posición";
    StringTable.sendPositionSms = "Enviar la posición actual por SMS";
    StringTable.mapTrack = "Mapa <-> Pista";
    StringTable.satShort = "Satélite";
    StringTable.leaveMenu = "Salir del menú";
    StringTable.zoomSettingLabel = "Ampliar";
    StringTable.directionPointerHint = "Puntero de la dirección de movimiento actual";
    StringTable.noValidPositionToSend = "No hay ninguna dirección válida para enviar.";
    StringTable.createHelpCall = "Crear una llamada de ayuda";
    StringTable.letterTemplateHint = "La creación de un texto de la plantilla, Tel.Nr para una llamada de auxilio a través de SMS.";
    StringTable.display = "Visualización";
    StringTable.displaySizeChanged = "Se han cambiado las dimensiones de la pantalla. Por favor, reinicie ape@map.";
    // Five entries: off, three sensitivity levels, and a compass entry at index 4. The order of
    // the literals fixes which index stands for which mode.
    StringTable.sensitivityOptions = new String[]{
        "Desactivado","Sensible","Lento","Muy lento","Brújula"
    };
    // Index 0 is off, index 1 on and index 2 blinking. blinkOptionsAlt further down holds the same
    // three captions with the first two swapped.
    StringTable.blinkOptions = new String[]{
        "Apagado","Encendido","Intermitente"
    };
    StringTable.rotateMap = "Rotación del mapa";
    StringTable.rotationHint = "Especifica si el mapa se gira y en qué ángulos.";
    // Holds the same two captions, in the same order, as onOffOptions. It is a separate array
    // object, so writing into one array does not change the other.
    StringTable.enabledDisabledOptions = new String[]{
        "Activado","Desactivado"
    };
    StringTable.zoomDetails = "Detalles de dirección del zoom";
    StringTable.zoomOverview = "Visión general de la dirección del zoom ";
    // Uses the same words as blinkOptions, but index 0 is on and index 1 off. An index stored for
    // one of these arrays selects the opposite caption in the other; only index 2, blinking,
    // matches in both.
    StringTable.blinkOptionsAlt = new String[]{
        "Encendido","Apagado","Intermitente"
    };
    StringTable.mapToggle = "Mapa activado/desactivado";
    StringTable.closeMapWithTrack = "Cierra el mapa cuando esté abierto y viceversa";
    StringTable.trailToggle = "Trazado activado/desactivado";
    StringTable.trailShowHint = "Muestra u oculta el trazado.";
    StringTable.crosshairToggle = "Retícula activada/desactivada";
    StringTable.positionBlendHint = "Muestra u oculta la retícula.";
    StringTable.rotateMapCommand = "Girar el mapa";
    // States the rotation angles (90 and 270 degrees) as text only.
    StringTable.rotate90 = "Girar el mapa 90 o 270 grados.";
    StringTable.showGpsInfo = "Mostrar datos del GPS";
    StringTable.noPlaceData = "No hay datos de ubicación disponibles.";
    StringTable.selectMap = "Elegir mapa";
    StringTable.noMapsAvailable = "No hay mapas disponibles";
    StringTable.mapsLabel = "Mapas";
    StringTable.enterKey = "Acceder";
    StringTable.reload = "Cargar de nuevo";
    StringTable.upAlt = "Arriba";
    StringTable.download = "Descargar";
    StringTable.selectFirstPoint = "Seleccionar el primer punto del área.";
    StringTable.selectSecondPoint = "Seleccionar el segundo punto del área.";
    // States the upper limit in parentheses as fixed text.
    StringTable.areaTooLarge = "El área para descargar es demasiado grande (máximo 10.000 km²).";
    StringTable.changePointsHint = "Cambiar los puntos del área o guardar a través del menú.";
    StringTable.downloadSuccess = "Descarga realizada con éxito:";
    StringTable.downloadSummary = "Resumen de la descarga:";
    StringTable.noNetworkPresent = "No hay conexión de red disponible";
    StringTable.offlineNetworkOnlyHint = "Guardar sin conexión sólo es posible con mapas en red";
    StringTable.noTrackOpen = "No se abrió ninguna pista";
    // The '@' sits between single quotes with spaces on both sides inside parentheses. For an
    // inserted country name Austria, the text reads "( 'Austria' )".
    StringTable.vectorMapFreeVersion = "Ya se ha seleccionado un mapa vectorial ( '@' ) en la versión libre de ape@map (en la versión Pro, están todos los países disponibles)";
    StringTable.firstVectorFree = "El primer país elegido como mapa vectorial es gratuito en la versión de ape@map estándar (en la versión Pro, todos los países están disponibles)";
    // tilesLoaded and tilesAlreadySaved end with a space and then '\n', so text appended after
    // either one starts on a new line.
    StringTable.tilesLoaded = "Los iconos se cargaron con éxito. \n";
    StringTable.tilesAlreadySaved = "Los iconos ya estaban guardados. \n";
    StringTable.tilesLoadFailed = "Los iconos no han podido cargarse.";
    StringTable.tilesDeleted = "Los iconos del área han sido borrados.";
    StringTable.wrongMapUpdate = "Mapa incorrecto. Por favor, actualice los mapas en el menú de opciones de mapas.";
    StringTable.nmsLabel = "NMS";
    StringTable.showMap = "Mostrar mapa";
    StringTable.newTemplate = "Nueva plantilla";
    StringTable.deleteAll = "Borrar todos";
    StringTable.requestNms = "Solicitud NMS";
    StringTable.searchAddress = "Buscando dirección";
    StringTable.loadContacts = "Cargando contactos";
    StringTable.addresses = "Direcciones";
    StringTable.nmsInstallation = "instalación NMS";
    StringTable.nmsInstallRequired = "Instalación requerida para uso NMS";
    StringTable.navMessage = "Mensaje de navegación";
    // Ends with a colon and a trailing space, while addressColon, numberColon and the other labels
    // in this group end at the colon. Concatenating a value after them gives different spacing.
    StringTable.coordinatesColon = "Coordenadas: ";
    StringTable.addressColon = "Dirección:";
    StringTable.numberColon = "Número:";
    StringTable.subjectColon = "Asunto:";
    StringTable.messageColon = "Mensaje:";
    StringTable.useTemplate = "Usar plantilla";
    // Despite its name, holds a request to remove invalid NMS entries. The text about saving maps
    // offline is stored in offlineNetworkOnlyHint.
    StringTable.offlineNetworkOnly = "Por favor, elimine los NMS no válidos";
    StringTable.textTemplateColon = "Plantilla de texto: ";
    StringTable.helpCall = "Llamada de auxilio";
    StringTable.messageTooLong = "El mensaje es demasiado largo";
    StringTable.asHelpCall = "Como llamada de auxilio";
    StringTable.nmsTemplate = "Plantilla NMS";
    StringTable.addressSearchColon = "Búsqueda de direcciones:";
    StringTable.addressesColon = "Direcciones:";
    StringTable.synchronize = "Sincronizar";
    StringTable.quickTest = "Comprobación rápida";
    StringTable.successCompleted = "Completado con éxito";
    StringTable.upToDate = "Todo actualizado";
    StringTable.deleteRemote = "Eliminar de forma remota";
    // fetch, send and deleteShort are short lowercase captions, assigned one after another.
    StringTable.fetch = "agujero";
    StringTable.send = "transmisión";
    StringTable.deleteShort = "borrar";
    StringTable.syncNow = "Sincronizar ahora";
    StringTable.addressLabelAlt = "Dirección:";
    StringTable.nameColon = "Nombre:";
    StringTable.typeColon = "Tipo:";
    StringTable.search = "Búsqueda";
    StringTable.newSearch = "Nueva búsqueda";
    StringTable.clearInput = "Eliminar entrada";
    StringTable.pageForward = "Siguiente";
    StringTable.pageBack = "Anterior";
    StringTable.placeName = "Nombre de la localidad";
    StringTable.placeDirectory = "Directorio local";
    StringTable.placeList = "Lista de ubicaciones";
    StringTable.noHits = "No se han encontrado resultados";
    StringTable.trackManagementAlt = "Gestión de pistas";
    StringTable.question2 = "Pregunta";
    // The '@' in quotes receives the track name. The spaces around the '\n\n' are part of the
    // value, so the second paragraph starts with a space.
    StringTable.trackExistsQuestion = "La pista '@' ya existe. \n\n ¿Desea reemplazarla?";
    StringTable.startTrack = "Iniciar una pista";
    StringTable.nameLabel = "Nombre";
    StringTable.trackName = "Nombre de la pista";
    StringTable.newTrack = "Nueva pista";
    StringTable.trackDrawEdit = "Trazar/editar una pista";
    StringTable.startDrawTrackHint = "Inicia el modo de trazado para una nueva pista.";
    // The parenthesis states that an empty name means the point is not kept. This constructor only
    // supplies that text to the user.
    StringTable.pointNameHint = "Nombre (si está vacío, el punto no se guardará)";
    StringTable.addPoint = "Añadir punto";
    StringTable.editPoint = "Editar punto";
    StringTable.showPoint = "Punto de vista";
    StringTable.continueTrack = "Reanudar la pista";
    StringTable.descriptionLabel = "Descripción";
    StringTable.nmsWarning = "Aviso: esta operación puede hacer que su base de datos NMS se recargue, se borre o que se haga una copia de seguridad de los mismos";
    StringTable.stopTrack = "Parar pista";
    StringTable.openTrack = "Abrir pista";
    StringTable.closeTrackLabel = "Cerrar pista";
    StringTable.transferTrackData = "¿Desea transferir los datos del trazado a la pista?";
    // The '@' in quotes receives the name of the last track. The question marks open and close the
    // sentence around it.
    StringTable.resumeTrackQuestion = "¿Continuar con la última pista '@'?";
    StringTable.tourMapsLoadedAll = "Los mapas de los recorridos se han cargado ya completamente.";
    StringTable.srtmAdjust = "Ajustar a las alturas SRTM";
    StringTable.saveAsGpx = "Guardar como archivo GPX";
    StringTable.saveTrackAsGpx = "Guardar pista como GPX";
    StringTable.editTrackEllipsis = "Editando pista ...";
    StringTable.reverseTrackDirection = "Invertir la dirección de la pista";
    StringTable.addTrackToActive = "Agregar pista a la pista activa";
    StringTable.startEndTime = "De inicio y fin";
    StringTable.mirrorTrack = "Reflexionar pista actual.";
    StringTable.sendTrackHint = "Enviar pista actual.";
    StringTable.startExternalNavi = "Comenzó una extenes Strassennavi con punto de destino en la pista";
    StringTable.startTime = "Hora de inicio";
    StringTable.endTime = "Hora de finalización";
    StringTable.changeActivity = "Cambiar actividad";
    StringTable.changeSportHint = "Cambia el deporte de esta pista";
    StringTable.on = "Iniciar";
    StringTable.quit = "Finalizar";
    StringTable.adoptTrack = "Adoptar trazado";
    StringTable.auto = "Coche";
    StringTable.wheel = "Bicicleta";
    StringTable.hiking = "Senderismo";
    StringTable.withRouting = "Con enrutamiento";
    StringTable.appendEndPointsOnly = "Sólo conectar los puntos al final";
    StringTable.routingTurnInfo = "Envíe sus Abbiegeinfos enrutamiento";
    StringTable.auto2 = "Automático";
    // Mixes '&quot;' entities with straight single quotes around map names. As plain text, the
    // entities show up literally.
    StringTable.routingAccuracyNote = "Precaución, la opción 'Con enrutamiento' funciona mejor uso de las tarjetas de tipo Open Street Map &quot;o&quot; Abrir Ciclo Mapa '. En conjunto con otras cartas, el enrutamiento no siempre es exacta.";
    StringTable.calculateRoute = "Calcular ruta ...";
    StringTable.altitudeDiagram = "Höhendiagram";
    StringTable.speedDiagram = "Geschwindikeitsdiagram";
    StringTable.heartDiagram = "Gráfico del corazón";
    StringTable.heightCurrentTotal = "Altura (corriente del total)";
    StringTable.timeCurrentTotal = "Tiempo (corriente del total)";
    StringTable.distanceCurrentTotal = "Distancia (corriente del total)";
    // States the 0-50 m band as text; no comparison is made here.
    StringTable.maxErrorDistanceHint = "Distancia máxima de error en metros, 0-50m = desactivado";
    // States the 50 m threshold below which the alarm is ignored, matching the range given in
    // maxErrorDistanceHint. Both are plain text.
    StringTable.distanceAlarmHint = "Si se aleja más de esta distancia (en metros) de la pista abierta actualmente, saltará una alarma. Los valores por debajo de 50m no se tendrán en cuenta y desactivarán la alarma por completo. Aclaración: los valores demasiado pequeños llevarían a una activación muy frecuente de la alarma debido a la inexactitud del GPS.";
    StringTable.maxSpeedTrackRecord = "Velocidad máxima (m/s) para la captura de la pista";
    StringTable.trackSpeedLimitHint = "Los puntos de la pista que se registren con una velocidad superior a la especificada no se tendrán en cuenta en el trazado.";
    StringTable.waypointMarkDistance = "Distancia marcado de balizas (metros)";
    StringTable.nearestWaypointHint = "El próximo punto de referencia que esté a una distancia menor que la establecida, se marcará y se mostrará su nombre en la línea de información";
    StringTable.navPointDistanceMeters = "Distancia de visualización Nav.Punkt (metros)";
    StringTable.navPointHintDistance = "A esta distancia el punto de navegación aparece en la última.";
    StringTable.navPointDistanceSeconds = "Distancia de visualización Nav.Punkt (segundos)";
    StringTable.navPointSpeedHint = "Teniendo en cuenta la velocidad del módem del punto de navegación aparece cuando nos llegará dentro de este período.";
    StringTable.selectTrack = "Seleccionar pista";
    StringTable.hardwareAcceleration = "aceleración de hardware";
    StringTable.hardwareAccelHint = "La representación del mapa utiliza la aceleración de hardware, lo que da como resultado una representación del mapa más fluida. Desafortunadamente, esto todavía se implementa incorrectamente en algunos dispositivos y conduce a bloqueos.";
    // Mixes '<br><br>' tags with a '\n'. Rendered as HTML, the tags break lines while the '\n'
    // would normally show as a space. Shown as plain text, the tags appear literally and only the
    // '\n' breaks the line.
    StringTable.workDirUnavailable = "Su directorio de trabajo anterior ya no está disponible. <br><br> Su tarjeta SD puede no estar activa. <br><br> Compruebe si su tarjeta SD está conectada correctamente y quizás reinicie su teléfono.\nO elige un nuevo directorio de trabajo.";
    StringTable.newDirectory = "Nuevo directorio";
    // Ends with a '<br>' tag, so when the text is rendered as HTML an empty line break follows the
    // last sentence.
    StringTable.recordingBackgroundHint = "Actualmente no es posible grabar cuando la aplicación está en segundo plano (esto no es un uso activo según Google).<br> Por lo tanto, cambie la autorización necesaria 'Ubicación' en la configuración de la aplicación a 'Permitir siempre'.<br>";
    StringTable.changePermission = "Cambiar la autorización ahora";
    StringTable.licenseLabel = "Licencia";
    StringTable.licenseRequested = "Se ha solicitado una licencia.";
    StringTable.licensesDeleted = "Se han eliminado las licencias.";
    StringTable.ownLicensesDeleteHint = "Si activa esta propiedad se eliminarán todas las licencias de mapas y podrá volver a solicitarlas desde otro teléfono móvil.";
    StringTable.licensesLabel = "Licencias";
    StringTable.licenseInfoHint = "Información sobre qué licencias están activas e introducción de licencias";
    StringTable.enterLicense = "Introducir licencia";
    StringTable.noLicensesFound = "No hay licencias encontrados.";
    // Two '@' markers. By the wording, the first is the rejected value and the second the lower
    // bound it must meet or exceed. For 5 against 10, the text reads "Valor no válido '5'. Debe
    // ser superior o igual que '10'."
    StringTable.invalidValueGreater = "Valor no válido '@'. Debe ser superior o igual que '@'.";
    // Same layout as invalidValueGreater, but the sentence asks for a value strictly below the
    // bound.
    StringTable.invalidValueLess = "Valor no válido '@'. Debe ser inferior a '@'.";
    // The first '@' is the rejected value in quotes. The second, outside the quotes, takes a
    // free-form explanation after the period.
    StringTable.invalidValueGeneric = "Valor no válido '@'. @";
    // The only marker is the quoted rejected value; no bound is shown.
    StringTable.invalidValueQuote = "Valor no válido '@'.";
    StringTable.commandsKeys = "Comandos/botones";
    StringTable.executeCommand = "Ejecutar comando";
    StringTable.assignKey = "Configurar botón";
    StringTable.removeKey = "Eliminar botón";
    StringTable.information = "Información";
    StringTable.pressKey = "Por favor, pulse el botón";
    StringTable.key = "Botón";
    // Names five keys in capitals in the text. Their single-word captions are the values assigned
    // to up, down, left, right2 and selection just below.
    StringTable.keysNotAssignable = "A los botones ARRIBA, ABAJO, IZQUIERDA, DERECHA y SELECCIONAR no se les puede asignar a otras funciones.\nPor favor, elija un botón diferente.";
    StringTable.up = "Arriba";
    StringTable.down = "Abajo";
    StringTable.left = "Izquierda";
    // Receives the direction-key caption "Derecha". The field right, further down, holds the
    // positional caption "A la derecha", which pairs with leftLabel.
    StringTable.right2 = "Derecha";
    StringTable.selection = "Seleccionar";
    StringTable.menu1 = "Menú1";
    StringTable.menu2 = "Menú2";
    StringTable.noKey = "Sin botón";
    StringTable.currentTrack = "Pista (abierta)";
    StringTable.trackRecording = "Pista (en trazado)";
    StringTable.settingsShort = "Ajustes";
    StringTable.trackInfo = "Información de la pista";
    StringTable.trackDistance = "Distancia de la pista";
    StringTable.heightLabel = "Altura";
    StringTable.heightMeters = "Altura (m):";
    StringTable.duration = "Duración";
    StringTable.durationHours = "Duración (h):";
    StringTable.lengthColon = "Longitud";
    StringTable.widthLabel = "Ancho";
    StringTable.altitudeShortAlt = "Metros de altura";
    StringTable.speedShort = "Velocidad";
    StringTable.timeLabel = "Tiempo";
    StringTable.altitudeShort = "Metros de altura";
    StringTable.altitudeGainShort = "Altitud";
    StringTable.altitudeProfile = "Altitud";
    StringTable.diagram = "Gráfico";
    StringTable.start = "Iniciar";
    StringTable.pause = "Pausar";
    StringTable.resume = "Reanudar";
    StringTable.stopShort = "Detener";
    StringTable.wpPlus = "Añadir baliza";
    StringTable.enterTrackName = "Introducir nombre de la pista";
    StringTable.withFilter = "con filtro";
    StringTable.navigationInfo = "Navegación";
    StringTable.navigationType = "Tipo de navegación";
    // none and noneLabel get the same "No" literal as no, so through interning all three fields
    // refer to one String object.
    StringTable.none = "No";
    StringTable.noneLabel = "No";
    // Each instruction comes as a caption and a hint. For plain left and right turns, both fields
    // get identical text.
    StringTable.turnLeft = "Gire a la izquierda";
    StringTable.turnLeftHint = "Gire a la izquierda";
    StringTable.turnRight = "Gire a la derecha";
    StringTable.turnRightHint = "Gire a la derecha";
    StringTable.leftTurnFirst = "Gire a la izquierda (el primero)";
    StringTable.leftTurnFirstHint = "Gire a la izquierda en la primera de las 2 maneras.";
    StringTable.leftTurnSecond = "Gire a la izquierda (el segundo)";
    StringTable.leftTurnSecondHint = "Gire a la izquierda en el segundo de 2 maneras.";
    StringTable.rightTurnFirst = "Gire a la derecha (primera)";
    StringTable.rightTurnFirstHint = "Gire a la derecha de las 2 primeras opciones.";
    // In this pair the short caption is stored in rightTurnSecondHint and the full sentence in
    // rightTurnSecondAlt. That is the reverse of the caption-then-hint layout used by the
    // neighbouring pairs.
    StringTable.rightTurnSecondHint = "Gire a la derecha (segunda)";
    StringTable.rightTurnSecondAlt = "Gire a la derecha en el segundo de 2 maneras.";
    StringTable.slightLeftHold = "mantener fácilmente izquierda";
    StringTable.slightLeftNote = "facilidad de nota del asimiento izquierda";
    StringTable.slightRightHold = "fácil mantenerse a la derecha";
    StringTable.slightRightNote = "Nota fácilmente mantenerse a la derecha";
    StringTable.sharpLeft = "giro a la izquierda";
    StringTable.sharpLeftHint = "Nota agudo giro a la izquierda";
    // Holds the same text as turnRight, so the sharp-right caption and the plain right-turn
    // caption read the same to the user.
    StringTable.sharpRight = "Gire a la derecha";
    StringTable.sharpRightHint = "Nota agudo giro a la derecha";
    StringTable.insertNavPoint = "Enviar NavPoi";
    StringTable.trackLength = "Longitud de la pista";
    StringTable.trackAltitudeMeters = "Metros de altura de la pista";
    StringTable.distanceAltitude = "Sendero/altitud";
    StringTable.speed = "Velocidad";
    StringTable.timeLabelAlt = "Tiempo";
    StringTable.drawFirstPoint = "Dibujar el primer punto";
    StringTable.drawDeleteNextPoint = "Dibujar/borrar el siguiente punto";
    StringTable.deletePoint = "Borrar punto";
    StringTable.editDeletePoint = "Editar/eliminar punto";
    // Three fitness levels, from most to least athletic, stored as separate fields rather than an
    // array.
    StringTable.verySporty = "Muy atlético";
    StringTable.sporty = "Atlético";
    StringTable.unsporty = "Poco atlético";
    StringTable.lastPositionGps = "Última ubicación (GPS)";
    StringTable.lastPositionBeforeGps = "Última ubicación (antes de GPS)";
    // Explains why a tour is shown in grey and links this to the activation choice offered by the
    // next captions (tourServiceActivation, withoutActivation, withActivation).
    StringTable.ungroupedTourHint = "Ha cargado un tour que aparece en gris y para el cual no se podrá mostrar la pista en el mapa sin activación del servicio tour.";
    StringTable.tourServiceActivation = "Activación del servicio tour";
    StringTable.withoutActivation = "sin activación (y sin pista)";
    StringTable.tourActivationForTrackView = "Tours activación de vista de pista";
    StringTable.withActivation = "con activación";
    StringTable.posShort = "Ubicación";
    StringTable.positionInfo = "Información de la ubicación:";
    StringTable.flagLabel = "Bandera";
    StringTable.satellites = "Satélite";
    StringTable.precision = "Precisión";
    StringTable.rating = "Evaluación";
    StringTable.ratingRequest = "¿Le gusta ape@map? Esperamos su opinión.";
    StringTable.docsAndFunctions = "Documentación y funciones";
    StringTable.docsOnline = "La documentación está disponible en línea";
    StringTable.sendErrorFile = "Enviar archivo de error";
    StringTable.problemInfoHint = "Si se produce algún problema, envíenos esa información con una breve descripción";
    StringTable.pcUsb = "Conexión a PC a través de USB";
    StringTable.usbMtpHint = "Conecte su móvil al PC a través del cable USB. Si es necesario, cambie a conexión MTP. Encontrará más información en Documentación y funciones.";
    StringTable.offlineVectorDownload = "Descargar mapas fuera de línea y mapas vectoriales";
    // Two paragraphs separated by '\n'. The second gives the 1 GB size and the fact that downloads
    // can be resumed as plain text.
    StringTable.offlineDownloadsLocation = "Las descargas de mapas fuera de línea y de mapas vectoriales se encuentran en el icono del disco duro en 'Guardar mapas:total'.\nLa descarga de mapas grandes (de más de 1 GB) puede tardar varias horas; las descargas interrumpidas se pueden reanudar más tarde.";
    StringTable.aboutApemap2 = "Acerca de ape@map";
    StringTable.versionInfos = "Información de la versión";
    StringTable.pcFtp = "Conexión al PC a través de FTP";
    // networkTransferHint and hotspotHint differ only in the connection types named in the
    // parentheses.
    StringTable.networkTransferHint = "Para transferir datos a través de la red (WiFi, tethering).";
    StringTable.hotspotHint = "Para transferir datos a través de la red (Wi-Fi, punto de acceso personal).";
    // Ends with a colon right after a '\n'-separated second sentence, so an address shown after it
    // needs to be supplied separately.
    StringTable.syncWlanFtp = "La sincronización de datos sólo funciona cuando su PC y su teléfono móvil están conectados entre sí a través de WLAN.\nAhora puede acceder a su teléfono móvil a través de FTP en la siguiente dirección:";
    // Begins with '\n', so appending it to another text starts the note on a new line.
    StringTable.appForegroundHint = "\nNota: La aplicación debe estar en primer plano, de lo contrario el teléfono interrumpe la conexión. (El apagado automático de la pantalla está por tanto desactivado)";
    StringTable.startingServer = "Iniciando servidor ...";
    StringTable.noValidNetwork = "No hay red válida";
    StringTable.noValidNetworkFound = "No se ha encontrado ninguna red válida. Probablemente su teléfono no está conectado a una conexión WiFi.";
    StringTable.onlineKeyInput = "Entrada para clave en línea";
    StringTable.onlineKeyInfo = "Algunos mapas en línea requieren una clave de mapa adecuada para la representación correcta que se puede obtener mediante el registro del usuario con el proveedor del mapa respectivo.";
    StringTable.incompleteDownloads = "descargas incompletas";
    StringTable.searchIncomplete = "Las búsquedas de descargas incompletas";
    StringTable.noIncompleteDownloads = "No se encontraron descargas incompletas";
    StringTable.waypoints = "Balizas";
    StringTable.noWaypoints = "No hay balizas";
    StringTable.showWaypointList = "Ver la lista de balizas";
    StringTable.searchRadius = "Radio de búsqueda";
    // Refers to the track-only choice with the lowercase words 'sólo de la pista'. The matching
    // caption in searchRadiusOptions is capitalized.
    StringTable.searchRadiusWaypointsHint = "Radio de búsqueda de balizas (en la memoria global de balizas). Con 'sólo de la pista' no se consultarán balizas de la memoria global. En radios grandes, este valor puede influir en el rendimiento de forma negativa. ";
    // Index 0 is off, index 1 track-only, and indices 2 to 4 are radii written as text ("10km",
    // "20km", "50km"). The numbers are captions only and are not parsed here.
    StringTable.searchRadiusOptions = new String[]{
        "Desactivado","Sólo de la pista","10km","20km","50km"
    };
    StringTable.autoOpen = "abrir automáticamente";
    StringTable.autoOpenWaypointsHint = "Determina si las balizas deben abrirse automáticamente (ver 'distancia apertura automática')";
    // Index 0 is off, index 1 restricts automatic opening to navigation points, and index 2 is
    // always.
    StringTable.autoOpenOptions = new String[]{
        "Desactivado","Puntos del navegador","Siempre"
    };
    StringTable.autoOpenDistance = "abrir automáticamente: distancia";
    StringTable.autoOpenDistanceHint = "Determina la distancia, dentro de la cual las balizas se abren automáticamente.";
    // Five distances written with their units and no space, from "10m" up to "1km". The step from
    // metres to kilometres happens only in the text.
    StringTable.autoOpenDistanceOptions = new String[]{
        "10m","50m","100m","500m","1km"
    };
    StringTable.autoCloseWaypoint = "cerrar automáticamente";
    StringTable.waypointAutoCloseHint = "Determina cuándo se cierran de nuevo las balizas que se han abierto automáticamente";
    // Index 0 is off; indices 1 to 4 are durations written as text, "5s" to "60s".
    StringTable.autoCloseOptions = new String[]{
        "Desactivado","5s","10s","30s","60s"
    };
    StringTable.optionsLabel = "Opciones";
    StringTable.saveAllZoomsOffline = "¿Guardar fuera de línea todos los niveles de zoom para el recorrido abierto?";
    // Quotes the 'Ok' caption, which matches the value assigned to ok, so a user who reads this
    // finds the same word on the button.
    StringTable.networkMapsMissing = "Aun no hay tarjetas de red en el teléfono de las que se necesitan para el servicio tour. Haciendo clic en 'Ok', estas se cargarán ahora en línea.";
    StringTable.offlineNetworkHint = "Nota: en la opción 'Sin red' sólo podrán usarse sin conexión recorridos previamente cargados.";
    // A single sentence asking the user to choose among several results; no markers.
    StringTable.multiplePlacesFound = "La búsqueda ha dado como resultado varios lugares. Por favor, seleccione uno.";
    StringTable.currentMapNotDeletable = "El mapa que se está usando actualmente no se puede eliminar.";
    StringTable.mapDisplayUnsupported = "El mapa actual no admite las dimensiones de la pantalla.";
    // A single sentence with no markers or breaks.
    StringTable.licenseSecureConnection = "Para activar la licencia se establecerá una conexión segura y cifrada.";
    StringTable.aborted = "Cancelado";
    StringTable.autoTrackName = "Nombre de pista automático...";
    // From here to the quick-command hint, most error texts begin with a four-digit number kept
    // inside the string. That number should stay unchanged when the wording is edited. This one
    // also wraps its '@' in '&quot;' entities, which show literally in plain text.
    StringTable.errRegisterComponent = "0001 componente de registro (&quot;@&quot;) falló, ya registrado!";
    StringTable.errOpenMapFailed = "0002 Abrir el mapa '@' no!";
    StringTable.errNavBrowser = "0003 mono @ mapa NavBrowser no se pudo crear!";
    StringTable.errStartFailed = "0004 mono @ mapa start no!";
    StringTable.errSaveNms = "0005 Guardar NMS no!";
    StringTable.errOpenMapDialog = "0006 Abierto MapManagementDialog falló!";
    StringTable.errOpenGpsDialog = "0007 Abierto GpsManagementDialog falló!";
    StringTable.errTrackDialog = "0008 Gestión de diálogo Abrir pista no!";
    StringTable.errNmsDialog = "0009 Abierto NmsManagementDialog falló!";
    StringTable.errPropertiesDialog = "0010 Abierto PropertiesDialog falló!";
    StringTable.errAboutDialog = "0011 Abierto Acerca de diálogo fracasó!";
    // Contains a method name and a '@' inside parentheses. The method name is plain text and does
    // not follow renames in code.
    StringTable.errNavDirectory = "0012 NavBrowserApplication.getDirectory ('@') guía Unkown!";
    // errDeviceSearchTimeout and errServiceTimeout both end with a single '@' after a colon. That
    // marker is where a timeout value goes, according to the wording.
    StringTable.errDeviceSearchTimeout = "0013 Dispositivo de búsqueda de tiempo de espera, tiempo de espera: @";
    StringTable.errFriendlyName = "0014 No se ha podido obtener FriendlyName";
    StringTable.errCreateReader = "0015 Los lectores crean () - no hay servicio encontrado!";
    StringTable.errServiceTimeout = "0016 Búsqueda de tiempo de espera del servicio, el valor de tiempo de espera: @";
    StringTable.errGpsConnect = "0017 Conecte falló con GPS!";
    StringTable.errCode0018 = "0018 Conectarse a GPS emulador no!";
    StringTable.errDisconnectGps = "0019 Desconectar en el dispositivo GPS no!";
    StringTable.errGpsSearchFailed = "0020 búsqueda no dispositivos GPS!";
    // The '@' in quotes receives a property name, matching errPropertyNotFound, which uses the
    // same quoted marker.
    StringTable.errProperty = "0022 Propiedad '@' Espera que una cadena como argumento!";
    StringTable.errPropertyNotFound = "0023 Propiedad '@' no encontrado!";
    StringTable.errCreateReader2 = "0024 crear lector - No se han encontrado lector.";
    StringTable.errGpsReceiverProps = "0025 GpsReceiver propertie (s) creación fracasó! @";
    StringTable.errAlreadyConnected = "0026 Ya está conectado!";
    StringTable.errFeature3 = "0027 protocolhandler crear () - no implementado";
    StringTable.errThreadStarted = "0028 hilo que ya comenzó!";
    // One '@' after a colon, then '\n\n' and advice to restart. The spaces around the break are
    // part of the value.
    StringTable.errGpsConnectRetry = "0029 Conecte falló con el GPS! Experimentos: @ \n\n Por favor, apague el teléfono móvil y vuelva a encenderla y luego empezar mono @ mapa de nuevo.";
    // Two '@' markers in a "Max @: @" layout. By the wording they are a maximum and then a second
    // value, filled in that order.
    StringTable.errCoordinateDialog = "0030 CoordinateDialog :: addEntry () Índice fuera de los límites! Max @: @";
    StringTable.errInvalidWidth = "0031 anchura no válido: @";
    StringTable.errLengthInvalid = "0032 longitud no válida: @";
    StringTable.errAddPointFailed = "0033 Agregar punto fracasó!";
    StringTable.errDeleteFile = "0034 Borrar archivo no!";
    StringTable.errCreateDirectory = "0035 Creación del directorio falló!";
    StringTable.errCopyCut = "0036 Copia / Corte falló!";
    StringTable.errDirectoriesUnsupported = "0037 Esta cirugía no está actualmente soportado por los directorios!";
    StringTable.errPaste = "0038 Pega falló!";
    StringTable.errRename = "0039 Cambiar nombre no!";
    StringTable.errNotDirectory = "0040 '@' no es un directorio!";
    StringTable.errDirectoryMissing = "0041 '@' no existe!";
    StringTable.errOpeningDirectory = "Directorio 0042 Apertura '@' no!";
    // The quoted method call is plain text inside the message. errHideDisplayNull repeats it, so a
    // rename elsewhere has to be reflected in both strings by hand.
    StringTable.errShowDisplayNull = "0043 Show - idioma == null, ¿has olvidado que llamar 'GuiMaster.setDisplay (...)'?";
    StringTable.errHideDisplayNull = "Ocultar 0044 - idioma == null, ¿has olvidado que llamar 'GuiMaster.setDisplay (...)'?";
    StringTable.errPropertyViewer = "0045 Error al crear PropertyViewerMe!";
    StringTable.errRemoveProperty = "0046 Extracción de propiedad @ fallaron!";
    StringTable.errEditProperty = "0047 Editar Propiedad '@' no!";
    // Three '@' markers followed by a '\n'. By the wording they are a setting name, a value, and
    // an error detail on the second line.
    StringTable.errSetProperty = "0048 Modificada Marco '@' al valor '@' no!\nError: @";
    StringTable.errDirectoryExists = "0050 Directorio ya existe: '@'";
    StringTable.errInvalidLatitude = "0052 latitud no válido: @";
    StringTable.errInvalidLongitude = "0053 longitud no válida: @";
    StringTable.errCalibration = "0054 La calibración falló (RS WriteError)";
    StringTable.errSetAnchor = "0055 conjunto de mapas de anclaje no!";
    StringTable.errInfoPaneProps = "0056 Infopane - Creación de propiedades fallaron!";
    StringTable.errSetAnchor2 = "0057 conjunto de mapas de anclaje no!";
    StringTable.errMapAtlasRoot = "0058 MapAtlas.reload () - Raíz debe ser un diretory!";
    StringTable.errSetAnchor3 = "0059 setAnchor falló!";
    StringTable.errSetLocation = "0060 Set Ubicación falied";
    StringTable.errMapPaint = "Pintura 0061 Mapa falló!";
    StringTable.errReloadMapPath = "0062 reload () - requiere un mMapPath válido!";
    StringTable.errWriteMapDescriptor = "0063 Escribir MapDescriptor a RS fracasó";
    StringTable.errNoMapDescriptorId = "0064 Identificación del MapDescriptor No válido";
    StringTable.errLoadMapDescriptor = "0065 Carga MapDescriptor RS fracasó";
    StringTable.errReload = "0066 Reload failed!";
    // Ends with " -" after the quoted '@', so any detail appended to it follows a dash.
    StringTable.errTiledImageFilename = "0067 Nombre de archivo '@' no es analizable para una imagen de mosaico -";
    StringTable.errNoTiledImages = "0068 imágenes No baldosa encontrado";
    StringTable.errPathMissing = "0069 Ruta de acceso no existe";
    StringTable.errTiledImageMissing = "0070 Tiledimage '@' dosen't existe.";
    StringTable.errLoadImage = "Imagen 0071 de carga no!";
    StringTable.errSetAnchor4 = "0072 conjunto de mapas de anclaje no!";
    StringTable.errMimeType = "0073 Tipo NMS Desconocido Mime: '@'";
    StringTable.errNmsSenderInit = "No se ha inicializado 0074 estación NMS";
    StringTable.errLoadNmsStore = "0075 carga tienda NMS @";
    StringTable.errSaveNmsStore = "0076 NMS de memoria @";
    StringTable.errNmsStoreOpen = "0077 No se pudo abrir tienda NMS";
    StringTable.errPositioning = "0078 Posición falló!";
    StringTable.errNmsSend = "0079 NMS Enviar Error";
    StringTable.errNmsSave = "0080 NMS SaveError";
    StringTable.errReadGpsNull = "0081 readGpsInformation () - MReader == null";
    // errInvalidSentences, errInvalidHhmmss and errDirectionChar each end with or wrap a single
    // '@' that receives the offending input.
    StringTable.errInvalidSentences = "0082 readGpsInformation - demasiadas sentencias no válidas! @";
    // The lowercase "hhmmss" names a time layout as text, and the '@' in quotes receives the
    // string that failed.
    StringTable.errInvalidHhmmss = "0083 no válida hhmmss cadena: '@'";
    StringTable.errDirectionChar = "0084 no válido carácter dirección '@'";
    StringTable.errTrackSaveNull = "0087 Track.save () - nombre de la pista == null!";
    StringTable.errStartTrack = "0092 pista de inicio no!";
    StringTable.errStopTrack = "0093 Detener pista no!";
    StringTable.errOpenTrack = "0094 pista abierta no!";
    StringTable.errTrackEmpty = "0095 Track está vacía!";
    StringTable.errOpenTrack2 = "0096 pista abierta no!";
    StringTable.errTrackSelectDialog = "0097 Creación de diálogo de selección de pista no!";
    StringTable.errAddPoint2 = "0098 Agregar punto fracasó!";
    StringTable.errOpenProperties = "0099 Abierto PropertiesDialog falló!";
    StringTable.errTrackProps = "0100 Track - Creación de propiedades fallaron!";
    StringTable.errAppDirCreate = "0104 No se pudo crear el directorio de la aplicación!";
    StringTable.errFilesystemRoot = "0105 No se pudo abrir la raíz del sistema de archivos @";
    StringTable.errRootNotDirectory = "0106 Root no es un directorio? @";
    StringTable.err2FilesystemRoot = "0107 (2) No se pudo abrir el archivo raíz del sistema @";
    // The '@' in parentheses receives a directory name, placed before the explanation that a file
    // of the same name already exists.
    StringTable.errCreateDirectoryFile = "0108 crear el directorio (@) un archivo con el mismo nombre ya existe!";
    StringTable.errImageMemory = "Imagen 0109 no se puede cargar (poca memoria)";
    StringTable.errImageMissing = "Dosis no existe 0110 Imagen.";
    StringTable.errInputStreamNull = "0111 InputStream no debe ser nulo!";
    StringTable.errLoadFcNull = "0112 carga (conexión de archivos) - fc == null";
    StringTable.errMapdescriptorMissing = "0113 Mapdescriptor (&quot;@&quot;) ya no existe, por favor vuelva a cargar.";
    StringTable.errMapdescriptorStream = "0114 Mapdescriptor ('@') No se pudo flujo de entrada abierta!";
    StringTable.errMapdescriptorGeneric = "0115 Mapdescriptor ('@')";
    StringTable.errLoadFileNull = "0116 carga (nombre_archivo) - nombre_archivo == null!";
    StringTable.errMapForOtherPhone = "0117 mapa fue producido por otro teléfono!";
    StringTable.errContentKey = "0118 contentKey no se pudo crear!";
    // Two lines split by '\n'. The second line tells the user what to do before starting again.
    StringTable.errBluetoothFirstStart = "0119 mono @ mapa necesaria cuando se empieza Girado Bluetooth.\nPor favor, active Bluetooth y luego comenzar de nuevo.";
    StringTable.errUnknownPlaceholder = "0120 ??";
    StringTable.errExistingTrack = "0121 Esta cirugía está en una pista existente no es posible!";
    // The second line lists interface names and numbers as plain text; nothing here checks them.
    StringTable.errUnsupportedApis = "0122 El teléfono no admite todos erofderlichen API de Java!\nJSR75, JSR82, JSR120 (205) Lo siento.";
    StringTable.errRightsBeforeStart = "0123 Por favor, póngase en contacto con los derechos del programa antes del comienzo!\nPara obtener más información, usted puede encontrar más adelante www.hikeapp.example/rights.shtml \n\n Salir del programa?";
    // "@ x @" places two markers around an 'x', so by the wording they are a width and a height
    // and are filled in that order. With 1024 and 768, the text reads "... de tamaño 1024 x 768."
    StringTable.errMapTooLarge = "0124 mapa demasiado grande!\nVersión no comercial se limita a los mapas de tamaño @ x @.";
    StringTable.errLicenseExpired = "0125 Su licencia para mono @ mapa ha caducado, please'll obtener una nueva versión de www.hikeapp.example!";
    StringTable.errOpenAtlas = "0128 Abrir el mapa '@' de Atlas no pudo!";
    // Uses '&gt;' entities to form arrows in a settings path. They display as '>' only when the
    // text is rendered as HTML.
    StringTable.errNmsServer = "0129 No disponible servidor NMS!\nPor favor, la sección 'Configuración' =&gt; 'Comunicación' = ''&gt; NMS utilizar a 'a' poner!";
    StringTable.errLicenseManager = "0130 Generación de la Administrador de licencias fallaron!";
    StringTable.errCode0131 = "131";
    // Two '@' markers: a quoted item name, then a number inside "(n. @)". A '\n\n' and a '\n' then
    // split the text into three parts ending in a question.
    StringTable.errNoLicenseForMap = "0132 No tiene licencia para '@' (n. @)! \n\n Para obtener una licencia, debe solicitar una licencia (por SMS).\nSolicitar licencia ahora?";
    StringTable.errNoLicenseBasic = "0133 No tiene licencia para &quot;@&quot;! \n\n Este (gratis) mono @ mapa versión no admite licencias. Por favor revise www.hikeapp.example y aprender más.";
    StringTable.errNoLicenseOpenMap = "0134 Usted no tiene licencia. Por favor, abra primero en aplicar la tarjeta correspondiente a una licencia!";
    StringTable.errSendLicenseRequest = "0135 Enviar la solicitud de licencia fallaron!";
    StringTable.errNoLicenseFound = "0136 Ninguna licencia encontrado!";
    StringTable.errLicenseRelease = "Error 0137 liberación licencias.\nPor favor, póngase en support@hikeapp.example";
    StringTable.errLicenseReleaseMax = "Error 0138 liberación licencias.\nAlcanzado número max.\nPor favor, póngase en support@hikeapp.example";
    StringTable.licenseReleasedSuccess = "0139 libre lanzado con éxito.\nAhora puede solicitar otra licencia de teléfono!";
    StringTable.errGroupControl = "0140 grupos de control de inicio fallaron!";
    StringTable.firstStartRights = "0141 Se empieza mono @ mapa por primera vez.\nA continuación se le pedirá si desea permitir el acceso diferente desde su teléfono.\nPor favor, responda 'Sí' o 'Sí, siempre &quot;.";
    StringTable.errLoadProfile = "0142 Perfil de carga no!";
    StringTable.errSaveProfile = "0143 perfil de la tienda no!";
    StringTable.errSendHeli = "0144 Enviar a Heli falló!";
    StringTable.errHeliRecipient = "0145 Sólo la posición de los mensajes entrantes se puede enviar a la Heli!";
    StringTable.errHeliNoPhone = "0146 No Heli TelefonNr para envío disponible!";
    StringTable.errReleaseLicense = "Suelte licencia 0147 fracasó!";
    StringTable.noLicensesPresent = "0148 No hay licencias disponibles!";
    StringTable.errOpenTrackDoc = "0149 Abrir documento Track falló!";
    StringTable.errWaypointDoc = "Abra el documento Waypoint 0150 fallado!";
    StringTable.errUtm = "0151 UTM Coordenadas no válido!";
    StringTable.errNoValueEntered = "0152 Se desconoce el valor entrado!";
    // errCoordinateDDMMSS through errCoordinateDDSSSS each describe one input format and show an
    // example. Each example meets the length stated in its own message: "471214" has 6 characters
    // against a minimum of 5, "4712.14" has 7, and "471214.0" has 8 against a minimum of 7.
    StringTable.errCoordinateDDMMSS = "0153 'En el formato de coordenadas' DD: MM: SS 'no se puede utilizar un decimal, por favor, utilice el formato &quot;DD: MM: SS.sss'";
    StringTable.errCoordinateDDMMSSS = "0154 'En el formato de coordenadas' DD: MM: SS.sss 'por favor, introduzca un punto decimal para segundos.";
    StringTable.errCoordinateDDMMSS2 = "0155 'Una coordenada en el formato de coordenadas' DD: MM: SS 'debe ser de al menos 5 caracteres. por ejemplo: 471214";
    StringTable.errCoordinateDDMMMMM = "0156 'En el formato de coordenadas' DD: MM.MMMMM 'por favor, introduzca un punto decimal para segundos. por ejemplo: 4712.14";
    StringTable.errCoordinateDDMMMM = "0157 'Un coordenadas en el formato de coordenadas' DD: MM.MMMMM 'debe ser de al menos 5 caracteres. por ejemplo: 4712.14";
    StringTable.errCoordinateDDSSSS = "0158 'Una coordenada en el formato de coordenadas' DD: MM: SS.SSSS 'debe ser de al menos 7 caracteres. por ejemplo: 471214.0";
    StringTable.errOnlineTourSearch = "0159 En línea Buscar Tours fracasaron. Por favor, (sin APN por ejemplo, activa?) Verifique su Netzverwbindung.";
    StringTable.errLocalTourSearch = "0.160 locales giras búsqueda fracasaron. Usted puede ser la tarjeta de memoria no está disponible. (El teléfono no debe estar conectada con el PC)";
    StringTable.downloadAborted = "Descargue los datos cancelados.";
    StringTable.errNetworkStorage = "0162 Ya sea un error en la conexión de red, o no hay suficiente espacio en la tarjeta de memoria disponible.";
    StringTable.errNoMatchingMapPreview = "0163 encontró ninguna tarjeta a juego. Estás trabajando con una versión pre-lanzamiento del servicio turístico. En esto sólo mapas de Austria y la región del lago de Constanza se integran.\nA partir de 09/2010, la versión final estará disponible.";
    StringTable.errLicenseFetch = "0164 No se ha podido obtener una licencia!";
    // Ends with an opening single quote and no closing one, so it reads as a prefix. The closing
    // quote has to come from whatever text follows it.
    StringTable.errExecutingPrefix = "0165 Cuando se ejecuta '";
    // Mixes '&quot;' and '&gt;' entities with straight quotes. It reads correctly only where the
    // text is rendered as HTML.
    StringTable.errNmsSettingHint = "0166 Por favor, asegúrese ajustes uso &quot;=&gt; Comunicación =&gt; NMS 'que a' a 'se establecen, y que los derechos de programas se han establecido correctamente.";
    StringTable.errWrongInput = "0167 entrada incorrecta!";
    // The four-digit number sits after the opening words rather than at the start. The '@' in
    // quotes receives the name of the value to choose.
    StringTable.errSelectValue = "Por favor, elija 0168 por '@' Valor!";
    StringTable.errNoNetworkRouting = "0169 No hay ninguna conexión de red disponible. El enrutamiento requiere una conexión a Internet!";
    StringTable.errChangeTrackName = "0170 Error al cambiar el nombre de la pista!";
    // Begins with its four-digit number and has two paragraphs split by '\n\n', the second stating
    // the missing internet connection.
    StringTable.autoTrackNameHint = "0171 para la determinación automática del nombre de la pista, una dirección se determina a partir de su ubicación actual en el mapa. Para se utiliza este servicio en línea, por lo que esta función sólo está disponible cuando una conexión a Internet está disponible. \n\n Usted no tiene ninguna conexión a Internet.";
    StringTable.autoTrackNameAddressHint = "0172 para la determinación automática del nombre de la pista, una dirección se determina a partir de su ubicación actual en el mapa. No se pudo determinar la posición actual, ¿ha abierto un billete?";
    StringTable.errRoutingNotPossible = "0173 enrutamiento sólo es posible con 'únicos puntos en el inserto final' de enrutamiento se ha desactivado.";
    StringTable.errUndoNone = "0174 No hay más pasos 'Undo' disponibles.";
    StringTable.errAutoTrackName = "0175 de anomalías utilizando el nombre de la pista generada automáticamente.";
    StringTable.errSearchOffline = "0176 Búsqueda de error (datos de localización no se pueden leer)";
    StringTable.errOperationFailed = "0177 Error en la operación!";
    StringTable.errTooManyDownloads = "0178 Hay demasiados usuarios intentan descargar archivos de mapa, por favor intente de nuevo más tarde.";
    StringTable.errDownloadProblem = "0179 Al descargar un error ha ocurrido. Por favor, inténtalo de nuevo, si el error persiste, póngase en support@hikeapp.example. Error:";
    StringTable.errInvalidCoordinate = "0180 no válido de coordenadas!";
    StringTable.errEditModeTrack = "0181 Por favor, antes de abrir una vía para salir del modo de edición.";
    StringTable.errWaypointVendor = "0182 waypoint no se puede eliminar porque se trata de una fuente predefinida (waypoints en línea o precargados)";
    StringTable.errWaypointPartOfTrack = "0183 waypoint no se puede eliminar porque es parte de una pista, por favor editar la pista y luego eliminar el elemento.";
    StringTable.errNoFavoritesFolder = "0184 No hay favoritos carpeta seleccionada.";
    StringTable.errRunCommand = "0185 ejecutar la instrucción '@' fallidos.";
    // Split by '\n' into a statement and a short set of steps, each step on its own line starting
    // with a dash.
    StringTable.cardShortcutHint = "El comando Quick tarjeta aún no se ha asignado una tarjeta.\nPara asignar una tarjeta a un comando Abrir rápida:\nlista de la tarjeta abierta -\n- Para el mapa deseado opciones abiertas (a la derecha del mapa)\n- Elija 'como un comando rápido'.";
    StringTable.encodedPayload = "3335333136343030000000000000000000000000";
    StringTable.statistics = "Estadística";
    StringTable.statisticsValues = "Valores estadísticos";
    StringTable.statisticsValuesAlt = "Valores estadísticos";
    StringTable.statisticsSettings = "Ajuste de estadísticas";
    StringTable.statisticsManagement = "Gestión de estadística";
    // The statistics settings come as caption-and-hint pairs, each hint explaining the caption
    // assigned just before it.
    StringTable.pageSwitchSpeed = "Velocidad (s) de salto de página";
    StringTable.pageSwitchHint = "Este valor determina la velocidad de salto de página para los valores estadísticos en el cuadro de mandos.";
    StringTable.bodyWeight = "Peso corporal (kg)";
    // Despite its name, explains body weight and pairs with bodyWeight. The height explanation is
    // stored in bodyHeightHint2, after bodyHeightLabel.
    StringTable.bodyHeightHint = "Este valor contiene el peso corporal del usuario. Se requiere para el cálculo de las calorías consumidas.";
    StringTable.bodyHeightLabel = "Altura (cm)";
    StringTable.bodyHeightHint2 = "Este valor contiene la altura del usuario. Se requiere para el cálculo de las calorías consumidas.";
    StringTable.ageLabel = "Edad (años)";
    StringTable.ageHint = "Este valor contiene la edad del usuario. Se requiere para el cálculo de las calorías consumidas.";
    StringTable.autoPageSwitchActivate = "Activación de salto de página automático";
    StringTable.statisticsAutoSwitchHint = "Con esta opción puede activar o desactivar el cambio automático de los valores estadísticos.";
    StringTable.genderLabel = "Sexo";
    StringTable.genderHint = "Este valor contiene el sexo del usuario.";
    StringTable.genderAlt = "Sexo";
    StringTable.genderHintAlt = "Este valor contiene el sexo del usuario.";
    StringTable.man = "Hombre";
    StringTable.woman = "Mujer";
    StringTable.activity = "Actividad";
    StringTable.sportsHint = "Este valor contiene los posibles tipos de deportes";
    StringTable.activityAlt = "Actividad";
    StringTable.sportsHintAlt = "Este valor contiene los posibles tipos de deportes";
    StringTable.fitness = "Condición física";
    StringTable.fitnessLevelHint = "Este valor contiene su nivel de condición física";
    StringTable.unitLabel = "Unidad";
    StringTable.unitHint = "Indicar la unidad en la que se debe calcular";
    StringTable.kcalLabel = "KCal";
    // The food comparisons carry their quantities in the text ("0.5l", "0,5l", "150g"). Nothing
    // here converts amounts or calories.
    StringTable.beer05 = "Cerveza 0.5l";
    StringTable.applejuice = "Zumo de manzana 0,5l";
    StringTable.wienerSchnitzel = "Escalope vienés 150g";
    StringTable.frankfurter = "Salchichas (par)";
    StringTable.resetStatisticsHint = "Restablecer los valores estadísticos";
    StringTable.resetStatsQuestion = "¿Realmente desea restablecer los valores estadísticos actuales?";
    // These four values are ASCII words identical to their field names rather than Spanish text.
    StringTable.iconProperty = "IconProperty";
    StringTable.iconReset = "IconReset";
    StringTable.iconSetting = "IconSetting";
    StringTable.iconValues = "IconValues";
    StringTable.myAccount = "Mi cuenta";
    StringTable.syncLogin = "Registro y sincronización de datos.";
    // email, password and continueLabel are short lowercase captions assigned in sequence for the
    // account screen.
    StringTable.email = "esmalte";
    StringTable.password = "contraseña";
    StringTable.continueLabel = "más";
    StringTable.login = "registro";
    StringTable.newPassword = "Nueva contraseña";
    StringTable.emailPhoneHint = "Ingrese el correo electrónico de su teléfono";
    StringTable.createAccount = "Crear cuenta";
    // The '@' in quotes receives the email address the password was sent to. newPasswordSent uses
    // the same quoted marker at the end of its sentence.
    StringTable.accountCreated = "Su cuenta ha sido creada y su contraseña enviada a su correo electrónico '@'.";
    StringTable.changePassword = "Cambiar contraseña";
    StringTable.passwordChanged = "Contraseña cambiada.";
    StringTable.passwordForgot = "¿Olvidaste tu contraseña?";
    StringTable.showPassword = "Mostrar contraseña";
    StringTable.newPasswordSent = "Se ha enviado una nueva contraseña a su correo electrónico '@'.";
    StringTable.logout = "finalizar la sesión";
    StringTable.enterEmail = "Por favor, introduzca el correo electrónico!";
    StringTable.enterPassword = "Por favor ingrese la contraseña!";
    StringTable.syncTracks = "Sincronizar pistas";
    StringTable.advanced = "extendida";
    StringTable.detailedLogging = "Registro detallado";
    // The live-value captions from here on carry their units in parentheses, each followed by a
    // hint sentence describing the value.
    StringTable.speedKmh = "Velocidad (km/h)";
    StringTable.currentSpeedHint = "Este valor muestra la velocidad actual del usuario.";
    StringTable.maxSpeedKmh = "Velocidad máxima (km/h)";
    StringTable.maxSpeedHint2 = "Este valor muestra la velocidad máxima del usuario.";
    StringTable.minSpeedLabel = "Velocidad mínima (km/h)";
    StringTable.minSpeedHint = "Este valor muestra la velocidad mínima del usuario.";
    StringTable.avgSpeedKmh = "Velocidad media (Km/h)";
    StringTable.avgSpeedHint = "Este valor muestra la velocidad media del usuario.";
    StringTable.pulseBpm = "Pulso (lpm)";
    StringTable.pulseCurrentHint = "Este valor indica el impulso de corriente de un usuario.";
    // The fields in this group are not named after their content. currentPaceHint2 explains
    // maximum pulse, paceAverageHint holds the average-pulse caption, and avgPulseHint explains
    // average pulse.
    StringTable.maxPulse = "Máx. Del pulso (lpm)";
    StringTable.currentPaceHint2 = "Este valor indica el máximo. Pulso de un usuario.";
    StringTable.paceAverageHint = "Por. Pulso (lpm)";
    StringTable.avgPulseHint = "Este valor indica el ritmo cardíaco promedio de un usuario.";
    StringTable.distanceKm = "Distancia (km)";
    StringTable.distanceTravelledHint = "Este valor muestra la distancia recorrida por el usuario.";
    StringTable.targetDistanceKm = "Distancia del objetivo (km)";
    StringTable.distanceToTourGoalHint = "Este valor muestra la distancia desde la posición actual hasta el objetivo del recorrido.";
    StringTable.tourLengthKm = "Longitud del recorrido (km)";
    StringTable.tourLengthHint = "Este valor muestra la longitud del recorrido actual.";
    StringTable.altitudeMetersLabel = "Altura (m)";
    StringTable.currentAltitudeHint = "Este valor indica la altura actual del usuario.";
    StringTable.maxAltitudeMeters = "Altura máxima (m)";
    StringTable.maxAltitudeHint = "Este valor indica el nivel más alto que el usuario ha logrado hasta ahora.";
    StringTable.minAltitudeMeters = "Altura mínima (m)";
    StringTable.minAltitudeHint = "Este valor indica el nivel más bajo que el usuario ha logrado hasta ahora.";
    StringTable.ascentLabel = "Ganancia de altura (m)";
    StringTable.sumAscentHint = "Este valor indica la cantidad total de ganancia de altura del usuario.";
    StringTable.descentLabel = "Pérdida de altura (m)";
    StringTable.sumDescentHint = "Este valor indica la cantidad total pérdida de altura de un usuario.";
    StringTable.ascentPerHour = "Ganancia de altura/hora (km/h)";
    StringTable.ascentPerHourHint = "Este valor indica la ganancia de altura por hora";
    StringTable.descentPerHour = "Pérdida de altura/hora (km/h)";
    StringTable.descentPerHourHint = "Este valor indica la pérdida de altura por hora";
    // The "(h:m:s)" in the caption describes how the elapsed time is shown; no formatting happens
    // here.
    StringTable.timeHms = "Tiempo (h:m:s)";
    StringTable.elapsedTimeHint = "Este valor indica el tiempo transcurrido desde el inicio del registro de estadísticas.";
    StringTable.pacePerKm = "Ritmo (min/km)";
    StringTable.currentPaceHint = "Este valor muestra el ritmo actual del usuario.";
    StringTable.paceAverageMin = "Ritmo medio (min/km)";
    StringTable.averagePaceHint = "Este valor muestra el ritmo medio del usuario.";
    StringTable.maxPace = "Ritmo máximo (min/km)";
    // Despite its name, explains maximum pace and pairs with maxPace.
    StringTable.maxSpeedHint = "Este valor muestra el ritmo máximo del usuario.";
    StringTable.courseAngle = "Ángulo de rumbo (grados)";
    StringTable.currentCourseHint = "Este valor indica el ángulo de rumbo actual.";
    StringTable.rateAppHint = "¿Le gusta ape@map?\n¡Le agradeceríamos mucho su opinión!";
    StringTable.rateNow = "Califica ahora";
    StringTable.priorityOrder = "Prioridad de visualización (orden)";
    StringTable.priorityValue = "Valor de prioridad";
    StringTable.displaySize = "Tamaño de la visualización";
    StringTable.bigDisplay = "Representación grande";
    // The four priority bands in the text are contiguous and do not overlap: 30-39, 20-29, 10-19
    // and 0-9, which together cover 0 to 39. The ranges are captions only; nothing here checks a
    // value against them.
    StringTable.veryHigh = "Muy alta (30-39)";
    StringTable.highRange = "Alta (20-29)";
    StringTable.middleRange = "Media (10-19)";
    StringTable.unimportant = "Baja (0-9)";
    StringTable.threeDNotOpen = "Los mapas en 3D no pueden abrirse directamente.";
    StringTable.no3DData = "No hay mapas disponibles en 3D de este área.";
    // A first line, then a list where each item begins with '\n-', so each map appears on its own
    // line.
    StringTable.threeDNotPossibleMaps = "El mapa actual no está disponible en modo 3D.\nMapas actuales en 3D:\n- Mapa de senderismo brújula,\n- Austria/Tirol del Sur,\n- Alemania,\n- OpenStreetMap\n- OpenCycleMap,\n- SwissMap.";
    StringTable.threeDNotOnOS = "Mapa en 3D no disponible para este sistema operativo.";
    StringTable.contentUpdated = "Los contenidos se han actualizado en el servidor y no se pueden utilizar sin actualización local.\n¿Actualizar ahora?";
    StringTable.rightsPermissionHint = "Por favor, establezca 'permitir siempre' en todos los derechos del programa. Si esto no es posible, los derechos deben establecerse antes de iniciar el programa. (Puede encontrar más información sobre esto en de www.hikeapp.example/rights.shtml).";
    StringTable.copyDeleteMapsHint = "Copiar y eliminar mapas puede llevar mucho tiempo. Asegúrese de que la batería está cargada.";
    StringTable.lowMemorySD = "Hay muy poca memoria libre en la tarjeta de memoria.";
    StringTable.deleteUnusedMaps = "En caso necesario borrar un mapa o los datos que no sean precisos.";
    StringTable.appVersionOneYear = "Esta versión de ape@map se ha activado para un año.";
    StringTable.noExternalCard = "No se ha encontrado ninguna tarjeta de memoria externa. Si se acepta, los datos se guardarán en la (pequeña) memoria interna.";
    StringTable.urlRestrictionNote = "Debido a una restricción de gmail, debe cerrar ape@map con el botón Exit y luego abrir el archivo adjunto de nuevo.";
    StringTable.copyOptions = "Opciones de copia";
    // Two entries, copying maps at index 0 and deleting the old directory at index 1, in the order
    // of the literals.
    StringTable.copyOrDeleteOptions = new String[]{
        "Se copian los mapas","Se borra el directorio antiguo"
    };
    StringTable.oldDirectoryKept = "Se mantiene el directorio antiguo. \n";
    // Three separate fragments rather than one sentence, so the resulting message depends on the
    // order and spacing used by whatever joins them.
    StringTable.directoryMessageParts = new String[]{
        "Directorio Apemap","sobre","cambiar"
    };
    // Index 0 holds a heading for the terms, and indices 1 and 2 hold the reject and accept
    // captions, in that order.
    StringTable.termsOptions = new String[]{
        "Condiciones de uso","rechazar","aceptar"
    };
    StringTable.openMaps = "Abrir mapas";
    StringTable.chooseMapHint = "Por favor, seleccione un mapa en el menú de mapas.";
    StringTable.tourSearch = "Búsqueda de tours";
    StringTable.tourSearchPosition = "Buscando tours";
    StringTable.tourInfo = "Información de tours";
    StringTable.connectionError = "Error de conexión";
    StringTable.retryQuestion = "¿Intentarlo de nuevo?";
    StringTable.abortQuestion = "¿Realmente desea cancelar?";
    StringTable.operations = "Operaciones";
    StringTable.licenseInput = "Insertar licencia";
    StringTable.blockingRead = "Lectura bloqueada";
    StringTable.syncAbortQuestion = "Sincronización de datos en curso. ¿Realmente desea cancelarla?";
    StringTable.smsServiceNeeded = "Esta función requiere el ApemapService. ¿Quiere instalarlo ahora a través de Google Play? (En caso afirmativo, ape@map deberá reiniciarse)";
    StringTable.commandsOnMapHint = "Comandos rápidos";
    StringTable.showCommandsOnMapHint = "Mostrar comandos para un acceso más rápido directamente en el mapa";
    StringTable.notVisible = "No visible";
    // leftLabel and right form the positional pair ("A la izquierda", "A la derecha"), apart from
    // the single-word key captions left and right2.
    StringTable.leftLabel = "A la izquierda";
    StringTable.right = "A la derecha";
    StringTable.viewDialog = "Vista -> Diálogo";
    StringTable.viewFunctionBar = "Vista -> Línea de funciones";
    // One '@' in quotes receives the item for which no product is needed.
    StringTable.noProductFor = "No se necesita producto para '@'";
    StringTable.purchaseInProgress = "Una compra ya está en progreso. Por favor, finalícela antes de continuar.";
    // Ends with "(Código:" and an unclosed parenthesis, so it reads as a prefix and the code and
    // closing parenthesis must be appended after it.
    StringTable.licensePresentCode = "Ya hay una licencia activa para este producto en su teléfono; no es necesario comprarla. (Código:";
    StringTable.priceDownloadFailed = "No se ha podido descargar el precio para este producto. ¿Tiene conexión a Internet?";
    StringTable.waitingPayment = "A la espera del pago...";
    // wantProduct and buyQuestion are two halves of one question. The opening '¿' is in the first
    // field and the closing '?' in the second, so only the two joined, with a product name or
    // space between them, form a complete sentence.
    StringTable.wantProduct = "¿Quieres comprar";
    StringTable.buyQuestion = "el producto?";
    StringTable.priceLabel = "Precio:";
    StringTable.t4 = "Luz de pantalla";
    StringTable.u4 = "Mantiene la pantalla encendida mientras se muestra la app";
    StringTable.v4 = new String[] { "Apagada", "Atenuada", "Brillante" };
    StringTable.paymentFailed = "Error en el pago.";
    StringTable.record = "Grabar";
    StringTable.sourceLabel = "Fuente";
    // The 30-second limit is stated in the caption only.
    StringTable.maxRecordTime = "Tiempo máximo de grabación: 30 segundos";
    StringTable.audioNotSupported = "No se pueden grabar archivos de audio. ";
    StringTable.soFar = "Hasta aquí:";
    StringTable.select = "Seleccionar";
    StringTable.recordAlt = "Grabar";
    StringTable.play = "Reproducir";
    StringTable.vibrate = "Vibrar";
    StringTable.reset = "Restablecer";
    StringTable.chooseAudioFile = "Seleccionar archivo de audio";
    // A single sentence with no markers; it asks for a restart.
    StringTable.downloadSuccessRestart = "Descarga con éxito. Por favor, reinicie ahora ApeMap.";
    StringTable.delete2 = "Borrar";
    StringTable.details2 = "Detalles";
    StringTable.navigateToPoint = "Navegar al punto";
    StringTable.picture = "Imagen";
    StringTable.camera = "Cámara";
    StringTable.gallery = "Galería";
    StringTable.category = "Categoría";
    // The '@' in quotes receives a name, inside a question about deleting a POI together with the
    // points below it.
    StringTable.deletePoiChildrenQuestion = "¿Está seguro que desea borrar este POI y todos demás puntos '@' subordinados?";
    StringTable.poiCannotDelete = "El POI no se puede eliminar porque es parte de un recorrido.";
    StringTable.imageLoading = "La imagen se está cargando...";
    StringTable.threeDOnly2D = "Esta función sólo está disponible en el modo 2D.";
    StringTable.showPois = "Mostrar Pois";
    StringTable.poiCategories = "Poi Categorías";
    StringTable.showTours = "Mostrar visitas";
    StringTable.newDemData = "Nuevos datos de elevación 3D disponibles - por favor descarga en línea!";
    StringTable.whistleDetection = "Reconocimiento Pfeif";
    // A single help sentence with no markers or breaks.
    StringTable.whistleScreenHint = "Por detección Pfeif de la pantalla del dispositivo se enciende automáticamente cuando se detecta un silbido";
    StringTable.mapsAndMore = "Tarjetas y más";
    StringTable.quickMapSwitchHint = "Lo que puede cambiar de forma rápida y mapas y superposiciones con claridad";
    StringTable.rasterOverlayToggle = "Cuadrícula de superposición de encendido / apagado";
    StringTable.rasterOverlayHint = "Así que usted puede rápida y fácilmente detectar superposiciones de apagado y encendido.";
    StringTable.maps = "tarjetas";
    StringTable.layer = "capa";
    StringTable.downloadLayer = "Descargar la capa";
    StringTable.pois = "Pois";
    // The value, a general word for display, does not spell out 3D even though the field name
    // does; code reading threeD gets this word.
    StringTable.threeD = "visualización";
    StringTable.tours = "gira";
    StringTable.copyrightLine = "(C) Compañía Ejemplo, todos los derechos reservados";
    StringTable.openScienceMapLicense = "Este software contiene la biblioteca y mapa de datos OpenScienceMap de OpenStreetMap. <br>";
    StringTable.from = "desde";
    StringTable.routeOffLicenseHint = "Usted tiene una licencia para seguir rosa de los vientos, pero se encuentra fuera de rango:";
    StringTable.licensesOutOfRange = "Usted tiene licencias para seguir rosa de los vientos, pero se encuentra fuera de rango:";
    // Starts with a '@' for the list of downloaded maps, followed by '<br><br>' and later a '\n'.
    // Rendered as HTML, the tags break lines and the '\n' would normally show as a space. As plain
    // text, the tags appear literally.
    StringTable.offlineMapsDownloaded = "Ha descargado los siguientes mapas sin conexión: @ <br><br> para este uso sin conexión necesita ape @ map Pro.\n(más en www.hikeapp.example)";
    StringTable.loading3D = "Cargando datos en 3D ...";
    StringTable.couple = "pareja";
    StringTable.decouple = "desacoplar";
    // Wrapped in angle brackets, so where text is rendered as HTML the whole value can be parsed
    // as a tag and not shown at all. As plain text, the brackets appear as written.
    StringTable.pulseStrapNotPaired = "<Pulsgurt nicht gekoppelt>";
    // connecting, connected and notConnected all start with '@' and add a status in parentheses.
    // For a device named Sensor, connected gives "Sensor (Conectado)".
    StringTable.connecting = "@ (Conectar ...)";
    StringTable.connected = "@ (Conectado)";
    StringTable.notConnected = "@ (No conectado)";
    // A single sentence that tells the user where to turn Bluetooth on.
    StringTable.bluetoothDisabled = "Bluetooth está desactivado. Por favor, active en Configuración / Conexiones / Bluetooth.";
    StringTable.errAppDirNotFound = "No se ha encontrado directorio de la aplicación.";
    StringTable.pressAgainExit = "Cuando se pulsa de nuevo, se cierra apemap!";
    // Two '@' markers on the second line: by the wording, the available space first and the
    // required space second. With 20 MB and 50 MB, that line reads "Disponible: 20 MB requiere: 50
    // MB".
    StringTable.lowStorageFree = "Disponible muy poco espacio.\nDisponible: @ requiere: @";
    // The last assignment; after it the constructor returns with every field listed above set to
    // its Spanish text.
    StringTable.urlProcessingFailed = "¡Error en el procesamiento de URL!";
  }
}
