/*
 * Picks one of four UI languages from a system language string and looks up hard-coded dialog text
 * for that language in a flat string table. set_language must run first to choose device_language,
 * which stays ENGLISH until then; it also passes the non-empty raw string to the native library.
 * get_translation turns a text number into an array index by multiplying it by NUM_LANGUAGES and
 * adding the chosen language's offset. get_instance hands out one shared object, so every caller
 * sees the same language choice.
 */
package com.evsavo.fmhi;

import android.util.Log;

/**
 * Objects exist only through get_instance because the constructor is private; the language choice
 * and the string table are instance state rather than statics.
 */
public class Language
{
	/**
	 * Declaration order matches the order of entries in each group of translation_strings, and
	 * get_translation adds 0 to 3 in this order; a new language needs a constant here, a switch
	 * case, one string per group and a larger NUM_LANGUAGES.
	 */
	public enum LANGUAGE { ENGLISH, FRENCH, ITALIAN, SPANISH };

	/**
	 * Log tag used for every message from this class.
	 */
	private static final String APP_TAG = "EvsaVo";

	/**
	 * Gates only the null, empty and raw-string log lines in set_language; the per-language
	 * detection messages are logged whatever its value.
	 */
	public boolean display_debug = false;

	/** Singleton instance of the Language class.
	 */
	private static Language instance = null;

	/**
	 * Stride of translation_strings, since every text number owns this many consecutive entries.
	 * It must equal both the number of strings per group and the number of LANGUAGE constants, or
	 * get_translation lands on the wrong language or the wrong text; it is public and not final,
	 * so any caller can change it.
	 */
	public int NUM_LANGUAGES = 4;

	/**
	 * Language whose offset get_translation adds; it stays ENGLISH until set_language finds a
	 * match, and a null argument to set_language leaves the previous value in place.
	 */
	LANGUAGE device_language = LANGUAGE.ENGLISH;

	/** Hard-coded text, NUM_LANGUAGES entries per text number in the order
	 *  ENGLISH, FRENCH, ITALIAN, SPANISH.
	 */
	String[] translation_strings = 
	{
		/* NO_ENOUGH_SPACE_DEF */
		"The device does not have enough free space available at present for Football Manager Handheld to fully install",
		/* NO_ENOUGH_SPACE_FRA */
		"L'appareil ne dispose pas de suffisamment d'espace pour l'installation complète de Football Manager Handheld",
		/* NO_ENOUGH_SPACE_ITA */
		"Il dispositivo non contiene spazio a sufficienza per installare completamente Football Manager Handheld",
		/* NO_ENOUGH_SPACE_SPA */
		"El dispositivo no tiene la memoria libre suficiente en este momento para instalar Football Manager Handheld correctamente",
		/* NO_SD_CARD_DEF */
		"A mounted storage device is required to install the Football Manager Handheld data",
		/* NO_SD_CARD_FRA */
		"Un périphérique de stockage externe est nécessaire à l'installation des données de Football Manager Handheld",
		/* NO_SD_CARD_ITA */
		"Per installare i dati di Football Manager Handheld c'è bisogno di una periferica di memorizzazione",
		/* NO_SD_CARD_SPA */
		"Se necesita un dispositivo de almacenamiento montado para instalar los datos de Football Manager Handheld.",
		/* CONFIRM_DOWNLOAD_DEF */
		"Confirm Data Download",
		/* CONFIRM_DOWNLOAD_FRA */
		"Confirmer le téléchargement des données",
		/* CONFIRM_DOWNLOAD_ITA */
		"Conferma download dei dati",
		/* CONFIRM_DOWNLOAD_SPA */
		"Confirmar descarga de datos",
		/* CONFIRM_DOWNLOAD_DESC_DEF */
		"In order to run Football Manager Handheld the first time you will need to download some data first," +
		" please confirm this is Ok to do:",
		/* CONFIRM_DOWNLOAD_DESC_FRA */
		"Afin de lancer Football Manager Handheld pour la première fois, vous devez télécharger certaines données. " +
		"Veuillez confimer si ceci vous convient :",
		/* CONFIRM_DOWNLOAD_DESC_ITA */
		"Per poter avviare Football Manager Handheld per la prima volta, c'è bisogno di effettuare il download di alcuni dati. Conferma che sei d'accordo:",
		/* CONFIRM_DOWNLOAD_DESC_SPA */
		"Para poder ejecutar Football Manager Handheld por primera vez, necesitas descargar ciertos datos primero. " +
		"Confirma si estás de acuerdo con esto:",
		/* DOWNLOADER_DEF */
		"Football Manager Handheld downloader",
		/* DOWNLOADER_FRA */
		"Téléchargeur Football Manager Handheld",
		/* DOWNLOADER_ITA */
		"Procedura di download di Football Manager Handheld",
		/* DOWNLOADER_SPA */
		"Descargador de Football Manager Handheld",
		/* DOWNLOADER_DOWNLOAD_ERROR_DEF */
		"A problem was encountered while downloading the data, please relaunch the application and try again.",
		/* DOWNLOADER_DOWNLOAD_ERROR_FRA */
		"Une erreur est survenue pendant le téléchargement des données, veuillez relancer l'application et réessayer.",
		/* DOWNLOADER_DOWNLOAD_ERROR_ITA */
		"Si è verificato un problema durante il download dei dati. Riavvia l'applicazione e riprova.",
		/* DOWNLOADER_DOWNLOAD_ERROR_SPA */
		"Se ha producido un problema al descargar los datos. Vuelve a ejecutar la aplicación e inténtalo de nuevo.",
		/* DOWNLOADER_EXCEPTION_MESSAGE_DEF */
		"Download Error",
		/* DOWNLOADER_EXCEPTION_MESSAGE_FRA */
		"Erreur de téléchargement",
		/* DOWNLOADER_EXCEPTION_MESSAGE_ITA */
		"Errore durante il download",
		/* DOWNLOADER_EXCEPTION_MESSAGE_SPA */
		"Error al descargar",
		/* DOWNLOADER_EXCEPTION_DESCRIPTION_DEF */
		"An error occurred while trying to download the data, please indicate if you wish to try again.",
		/* DOWNLOADER_EXCEPTION_DESCRIPTION_FRA */
		"Une erreur est survenue pendant le téléchargement des données, veuillez indiquer si vous souhaitez continuer.",
		/* DOWNLOADER_EXCEPTION_DESCRIPTION_ITA */
		"Si è verificato un errore durante il download dei dati. Vuoi riprovare?",
		/* DOWNLOADER_EXCEPTION_DESCRIPTION_SPA */
		"Se ha producido un error al intentar descargar los datos. Especifica si quieres volver a intentarlo.",
		/* DOWNLOADER_TITLE_DEF */
		"Downloading Football Manager Handheld Data",
		/* DOWNLOADER_TITLE_FRA */
		"Téléchargement des données de Football Manager Handheld",
		/* DOWNLOADER_TITLE_ITA */
		"Download dei dati di Football Manager Handheld",
		/* DOWNLOADER_TITLE_SPA */
		"Descarga de datos de Football Manager Handheld",
		/* DOWNLOADER_PROGRESS_MESSAGE_DEF */
		"Installing Game Data",
		/* DOWNLOADER_PROGRESS_MESSAGE_FRA */
		"Installation des données de Football Manager Handheld",
		/* DOWNLOADER_PROGRESS_MESSAGE_ITA */
		"Installazione dei dati di gioco",
		/* DOWNLOADER_PROGRESS_MESSAGE_SPA */
		"Instalación de datos de juego",
		/* DOWNLOADER_PROGRESS_DESCRIPTION_DEF */
		"Please wait - installing game data onto SD Card, this will only happen once but might take a while.",
		/* DOWNLOADER_PROGRESS_DESCRIPTION_FRA */
		"Veuillez patienter - installation des données de jeu sur la carte SD. Ceci ne se produit qu'une fois mais peut prendre du temps.",
		/* DOWNLOADER_PROGRESS_DESCRIPTION_ITA */
		"Attendere. Installazione dei dati sulla SD Card. Potrebbe volerci un po', ma non ci sarà bisogno di ripetere l'operazione.",
		/* DOWNLOADER_PROGRESS_DESCRIPTION_SPA */
		"Espera: instalando datos de juego en la tarjeta SD. La operación solo se llevará a cabo una vez, pero podría llevar un rato.",
		/* PROCESS_SEEMS_TO_BE_RUNNING_DEF */
		"FMH 2012 unable to start",
		/* PROCESS_SEEMS_TO_BE_RUNNING_FRA */
		"FMH 2012 impossible de démarrer",
		/* PROCESS_SEEMS_TO_BE_RUNNING_ITA */
		"Impossibile avviare FMH 2012",
		/* PROCESS_SEEMS_TO_BE_RUNNING_SPA */
		"Imposible iniciar FMH 2012",
		/* PROCESS_SEEMS_TO_BE_RUNNING_DESCRIPTION_DEF */
		"Common reasons for this are:\n(1) Previous instance is still active (wait 30 seconds & retry).\n" +
		"(2) Device is being used as storage medium for a personal computer.\n(3) Device has insufficient disk" +
		" space to run or install game\n\nPlease rectify this issue before restarting the application.",
		/* PROCESS_SEEMS_TO_BE_RUNNING_DESCRIPTION_FRA */
		"Les raisons communes sont :\n(1) Le jeu est déjà en cours d'exécution (veuillez patienter 30 secondes puis réessayer.\n" +
		"(2) L'appareil est en cours d'utilisation en tant que périphérique de stockage pour un ordinateur.\n" +
		"(3) L'appareil ne dispose pas de suffisamment d'espace pour démarrer ou installer le jeu.\n\n" +
		"Veuillez résoudre le problème avant de redémarrer l'application.",
		/* PROCESS_SEEMS_TO_BE_RUNNING_DESCRIPTION_ITA */
		"Cause frequenti:\n(1) Altre istanze dell'applicazione ancora attive (aspetta 30 sec. e riprova).\n" +
		"(2) Il dispositivo è attualmente utilizzato da un computer come periferica di memorizzazione.\n" +
		"(3) Non c'è spazio a sufficienza per installare o avviare l'applicazione sul dispositivo.\n\n" +
		"Controlla ognuna di queste cause prima di riavviare l'applicazione.",
		/* PROCESS_SEEMS_TO_BE_RUNNING_DESCRIPTION_SPA */
		"Causas habituales:\n(1) la instalación previa aún está activa (espera 30 segundos y vuelve a intentarlo).\n" +
		"(2) El dispositivo se está usando como medio de almacenamiento de un ordenador personal.\n" +
		"(3) El dispositivo no tiene espacio suficiente en la memoria como para ejecutar o instalar el juego.\n\n" +
		"Soluciona el problema antes de reiniciar la aplicación.",
		/* NO_SUFFICIENT_SPACE_DEF */
		"FMH 2012 unable to install",
		/* NO_SUFFICIENT_SPACE_FRA */
		"FMH 2012 impossible d'installer",
		/* NO_SUFFICIENT_SPACE_ITA */
		"Impossibile installare FMH 2012",
		/* NO_SUFFICIENT_SPACE_SPA */
		"Imposible instalar FMH 2012",
		/* NO_SUFFICIENT_SPACE_DESCRIPTION_DEF */
		"Common reasons for this are:\n(1) Device is being used as storage medium for a personal computer.\n(2) Device " +
		"has insufficient disk space to run or install game\n\nPlease rectify this issue before restarting the application.",
		/* NO_SUFFICIENT_SPACE_DESCRIPTION_FRA */
		"Les raisons communes sont :\n(1) L'appareil est en cours d'utilisation en tant que périphérique de stockage pour un ordinateur.\n" +
		"(2) L'appareil ne dispose pas de suffisamment d'espace pour démarrer ou installer le jeu.\n\n" +
		"Veuillez résoudre le problème avant de redémarrer l'application",
		/* NO_SUFFICIENT_SPACE_DESCRIPTION_ITA */
		"Cause frequenti:\n(1) Il dispositivo è attualmente utilizzato da un computer come periferica di memorizzazione.\n" +
		"(2) Non c'è spazio a sufficienza per installare o avviare l'applicazione sul dispositivo.\n\n" +
		"Controlla ognuna di queste cause prima di riavviare l'applicazione.",
		/* NO_SUFFICIENT_SPACE_DESCRIPTION_SPA */
		"Causas habituales:\n(1) el dispositivo se está usando como medio de almacenamiento de un ordenador personal.\n" +
		"(2) El dispositivo no tiene espacio suficiente en la memoria como para ejecutar o instalar el juego\n\n" +
		"Soluciona el problema antes de reiniciar la aplicación.",
		/* YES_TEXT_DEF */
		"Confirm",
		/* YES_TEXT_FRA */
		"Confirmer",
		/* YES_TEXT_ITA */
		"Conferma",
		/* YES_TEXT_SPA */
		"Confirmar",
		
		/* CONFIRMATION_DIALOG_ACTION_STRING_ONE_DEF */
		"Ok",
		/* CONFIRMATION_DIALOG_ACTION_STRING_ONE_FRA */
		"Ok",
		/* CONFIRMATION_DIALOG_ACTION_STRING_ONE_ITA */
		"Ok",
		/* CONFIRMATION_DIALOG_ACTION_STRING_ONE_SPA */
		"Vale",
		/* CONFIRMATION_DIALOG_ACTION_STRING_TWO_DEF */
		"Cancel",
		/* CONFIRMATION_DIALOG_ACTION_STRING_TWO_FRA */
		"Annuler",
		/* CONFIRMATION_DIALOG_ACTION_STRING_TWO_ITA */
		"Annulla",
		/* CONFIRMATION_DIALOG_ACTION_STRING_TWO_SPA */
		"Cancelar",
		/* CONFIRMATION_DIALOG_CAUTION_MESSAGE_DEF */
		"Warning",
		/* CONFIRMATION_DIALOG_CAUTION_MESSAGE_FRA */
		"Avertissement",
		/* CONFIRMATION_DIALOG_CAUTION_MESSAGE_ITA */
		"Attenzione",
		/* CONFIRMATION_DIALOG_CAUTION_MESSAGE_SPA */
		"Aviso",
		/* CONFIRM_CELLULAR_DOWNLOAD_DESC_DEF */
		"You are not connected to a Wireless network and will be downloading data using your mobile provider. " +
		"Please indicate if you want to continue your download.",
		/* CONFIRM_CELLULAR_DOWNLOAD_DESC_FRA */
		"Vous n'êtes pas connecté à un réseau wi-fi. Vous allez télécharger des données en utilisant votre opérateur mobile. " +
		"Veuillez indiquer si vous voulez continuer le téléchargement.",
		/* CONFIRM_CELLULAR_DOWNLOAD_DESC_ITA */
		"Non sei connesso alla rete wireless. I dati saranno scaricati usando il traffico dati del tuo provider telefonico. " +
		"Indica se vuoi continuare il download.",
		/* CONFIRM_CELLULAR_DOWNLOAD_DESC_SPA */
		"No estás conectado a ninguna red Wireless y se descargarán datos utilizando tu operador móvil. " +
		"Por favor, indica si quieres continuar con la descarga.",
		/* CONTINUE_TEXT_DEF */
		"Continue",
		/* CONTINUE_TEXT_FRA */
		"Continuer",
		/* CONTINUE_TEXT_ITA */
		"Continua",
		/* CONTINUE_TEXT_SPA */
		"Continuar",
		/* RETRY_TEXT_DEF */
		"Retry",
		/* RETRY_TEXT_FRA */
		"Réessayer",
		/* RETRY_TEXT_ITA */
		"Riprova",
		/* RETRY_TEXT_SPA */
		"Reanudar",
		/* GAME_INSTALLED_HEADING_DEF */
		"FMH 2012 Installed",
		/* GAME_INSTALLED_HEADING_FRA */
		"FMH 2012 a été installé",
		/* GAME_INSTALLED_HEADING_ITA */
		"FMH 2012 installato",
		/* GAME_INSTALLED_HEADING_SPA */
		"FMH 2012 Instalado",
		/* GAME_INSTALLED_MESSAGE_DEF */
		"The game has been installed successfully. Please click 'Ok' and then restart the program.",
		/* GAME_INSTALLED_MESSAGE_FRA */
		"L'installation du jeu a réussi. Veuillez sélectionner 'Ok' puis relancer le programme.",
		/* GAME_INSTALLED_MESSAGE_ITA */
		"Il gioco è stato installato con successo. Seleziona 'Ok' e riavvia l'applicazione.",
		/* GAME_INSTALLED_MESSAGE_SPA */
		"El juego se ha instalado correctamente. Por favor, selecciona 'Ok' y entonces reinicia el programa.",
		/* SD_CARD_INACCESSIBLE_HEADING_DEF */
		"Unable to access SD Card",
		/* SD_CARD_INACCESSIBLE_HEADING_FRA */
		"Impossible d'accéder à la carte SD",
		/* SD_CARD_INACCESSIBLE_HEADING_ITA */
		"Impossibile accedere alla scheda SD",
		/* SD_CARD_INACCESSIBLE_HEADING_SPA */
		"Imposible acceder a la tarjeta SD",
		/* SD_CARD_INACCESSIBLE_MESSAGE_DEF */
		"The app is currently unable to access the devices SD Card. Please ensure the card is not being shared" +
		" with a computer and restart the application.",
		/* SD_CARD_INACCESSIBLE_MESSAGE_FRA */
		"L'application n'arrive pas à accéder à la carte SD de l'appareil. Veuillez vérifier que la carte" +
		" mémoire n'est pas partagée avec un ordinateur puis relancer l'application.",
		/* SD_CARD_INACCESSIBLE_MESSAGE_ITA */
		"L'applicazione non può accedere alla scheda SD del dispositivo. Assicurarsi che la scheda " +
		" non sia condivisa con un computer e riavviare l'applicazione.",
		/* SD_CARD_INACCESSIBLE_MESSAGE_SPA */
		"En estos momentos, la aplicación no puede acceder a los dispositivos de las tarjetas SD. Por" +
		" favor, asegúrate de que la tarjeta no está siendo compartida con un ordenador y reinicia la aplicación.",
		/* RESOLUTION_TOO_LOW_HEADING_DEF */
		"This device does not have a high enough resolution to support playing the game, 480x320 resolution required.",
		/* RESOLUTION_TOO_LOW_HEADING_FRA */
		"Ce dispositif n'a pas une résolution suffisamment élevée pour soutenir le jeu",
		/* RESOLUTION_TOO_LOW_HEADING_ITA */
		"Questo dispositivo non ha un alta risoluzione sufficiente a sostenere il gioco",
		/* RESOLUTION_TOO_LOW_HEADING_SPA */
		"Este dispositivo no tiene una resolución suficientemente alta como para soportar el juego",
		/* FORCE_INSTALL_STRING_DEF */
		"Force install.",
		/* FORCE_INSTALL_STRING_FRA */
		"forcer",
		/* FORCE_INSTALL_STRING_ITA */
		"Forza",
		/* FORCE_INSTALL_STRING_SPA */
		"Fuerza",
		/* EXIT_CONFIRM_STRING_DEF */
		"Are you sure you want to exit the game?",
		/* EXIT_CONFIRM_STRING_FRA */
		"Sortir du jeu?",
		/* EXIT_CONFIRM_STRING_ITA */
		"Esci dal gioco?",
		/* EXIT_CONFIRM_STRING_SPA */
		"Salir del juego?",
		
		/* In-App-Transaction text is English in all languages. */
		
		/* IAB_RESTORE_STRING_DEF */
		"Restoring Transactions",
		/* IAB_RESTORE_STRING_FRA */
		"Restoring Transactions",
		/* IAB_RESTORE_STRING_ITA */
		"Restoring Transactions",
		/* IAB_RESTORE_STRING_SPA */
		"Restoring Transactions",
		
		/* IAB_UNSUPPORTED_STRING_DEF */
		"In-App Transactions not supported on this device",
		/* IAB_UNSUPPORTED_STRING_FRA */
		"In-App Transactions not supported on this device",  
		/* IAB_UNSUPPORTED_STRING_ITA */
		"In-App Transactions not supported on this device",
		/* IAB_UNSUPPORTED_STRING_SPA */
		"In-App Transactions not supported on this device",

		/* IAB_FAILED_STRING_DEF */
		"Purchase attempt failed",
		/* IAB_FAILED_STRING_FRA */
		"Purchase attempt failed",  
		/* IAB_FAILED_STRING_ITA */
		"Purchase attempt failed",
		/* IAB_FAILED_STRING_SPA */
		"Purchase attempt failed",
		
		/* IAB_COMPLETED_STRING_DEF */
		"Purchase completed",
		/* IAB_COMPLETED_STRING_FRA */
		"Purchase completed",  
		/* IAB_COMPLETED_STRING_ITA */
		"Purchase completed",
		/* IAB_COMPLETED_STRING_SPA */
		"Purchase completed",
	};

	/** Private constructor, use get_instance().
	 */
	private Language() {}
	
	/** One and only instance - synchronise on the class to stop multiple objects being created.
	 *  @return pointer to global instance of class.
	 */
    public static synchronized Language get_instance() 
    {
		// Lazy creation inside the synchronized method means two threads calling at once cannot
		// each build their own instance.
		if (instance == null)
		{
			instance = new Language();
		}

		// Every call returns the same object, so display_debug and device_language set through one
		// caller are seen by all others.
		return instance;                 
    }

    /** Gets a hard-coded translation, the text number is passed by int. The order of the
     *  strings is ENGLISH, FRENCH, ITALIAN and SPANISH lastly.
     */
    String get_translation(int text_number)
    {
    	// Right, multiply base number by number of supported languages...
    	text_number *= NUM_LANGUAGES;

    	// Add the appropriate offset from the String Strings array
    	switch(device_language)
    	{
    		// The text number is now the index of its English entry, e.g. text number 2 (the
    		// confirm-download heading) times 4 gives 8. The default label falls into the ENGLISH
    		// case, so no offset is added there. A negative text number, or one whose index
    		// reaches translation_strings.length, throws ArrayIndexOutOfBoundsException at the
    		// return.
    		default:
    		// ENGLISH
    		case ENGLISH:
    			// English is first in each group, so the multiplied number is already its index.
    			break;

    		// FRENCH
    		case FRENCH:
    			// The French entry sits one after the English one in each group, so text number 2
    			// gives 8 + 1 = 9.
    			text_number += 1;
    			break;

    		// ITALIAN
    		case ITALIAN:
    			// Italian example: text number 2 gives 8 + 2 = 10, the "Conferma download dei
    			// dati" entry.
    			text_number += 2;
    			break;

    		// SPANISH
    		case SPANISH:
    			// Spanish is last in each group, so text number 2 gives 8 + 3 = 11.
    			text_number += 3;
    			break;
    	}

    	// Return our hard-coded translation
    	return translation_strings[ text_number ];
    }

    /** Sets the language by interrogating the system_language string for valid language strings.
     *  This sets the device language which is used to match up the correct translation string.
     *  @param system_language the system language string
     */
	void set_language(String system_language) 
	{
		// Null returns before any prefix check, leaving device_language as it was and the native
		// language unset; without this early return the startsWith call below would throw
		// NullPointerException.
		if (system_language == null)
		{
			if (display_debug)
			{
				Log.i(APP_TAG, "Language::set_language() - System Language: (null)");
				Log.i(APP_TAG, "Language::set_language() - Language not set");
			}
			return;
		}
		else if (system_language.length() == 0)
		{
			// An empty string is logged but does not return here. It falls through to the prefix
			// checks, none of which match an empty string, so it ends as ENGLISH, and it is never
			// passed to the native library.
			if (display_debug)
			{
				Log.i(APP_TAG, "Language::set_language() - System Language: (empty string)");
				Log.i(APP_TAG, "Language::set_language() - Language not set");
			}
		}
		else
		{
			// The native side receives the raw system string, not the LANGUAGE value picked below,
			// so it sees the same text used for matching.
			PISDLIB.PISDSetAndroidLanguage( system_language );
			if (display_debug)
			{
				Log.i(APP_TAG, "Language::set_language() - System Language: " + system_language );
			}
		}

		// Basically the first 2 or 3 characters of the string are checked, so "en-GB" will register as "en",
		// anything unknown falls back to English
    	String english_check_string = "en";
		// Prefixes are tested in the order English, French, Italian, Spanish, and the first match
		// wins. English and Italian match two-letter prefixes, while French needs "fra" and
		// Spanish "esp". Matching is case-sensitive, so "EN" does not count as English. For
		// example, "en-GB" picks ENGLISH and "fra" picks FRENCH.
		boolean english_active = system_language.startsWith( english_check_string );
		if ( english_active )
		{
			// Detection messages call Log.i directly, so they appear even when display_debug is
			// false.
			Log.i(APP_TAG, "Language::set_language() - ENGLISH detected");
			device_language = LANGUAGE.ENGLISH;
		}
		else
		{
			// Only reached when the string does not start with "en"; "fra" sets FRENCH, while a
			// string such as "french" does not, because its third letter differs.
			String french_check_string = "fra";
			boolean french_active = system_language.startsWith( french_check_string );
			if ( french_active )
			{
				Log.i(APP_TAG, "Language::set_language() - FRENCH detected");
				device_language = LANGUAGE.FRENCH;
			}
			else
			{
				// Reached after both English and French fail; any string beginning with these two
				// letters, such as "it-IT", selects ITALIAN.
				String italian_check_string = "it";
				boolean italian_active = system_language.startsWith( italian_check_string );
				if ( italian_active )
				{
					Log.i(APP_TAG, "Language::set_language() - ITALIAN detected");
					device_language = LANGUAGE.ITALIAN;
				}
				else
				{
					// Last specific check: only strings beginning with "esp" select SPANISH.
					String spanish_check_string = "esp";
					boolean spanish_active = system_language.startsWith( spanish_check_string );
					if ( spanish_active )
					{
						Log.i(APP_TAG, "Language::set_language() - SPANISH detected");
						device_language = LANGUAGE.SPANISH;
					}
					else
					{
						// Any string with none of the four prefixes, including an empty one,
						// resets device_language to ENGLISH rather than keeping an earlier choice.
						Log.i(APP_TAG, "Language::set_language() - UNKNOWN, using ENGLISH");
						device_language = LANGUAGE.ENGLISH;
					}
				}
			}
		}
	}
}
