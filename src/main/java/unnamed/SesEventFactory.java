/*
 * Builds event-service events describing one update session and returns them unsent, so delivery
 * is left to the caller. A single sessionActive flag orders the calls: startSessionEvent must come
 * first, serverSelectionEvent and productUpdateEvent may follow any number of times, and
 * endSessionEvent closes the session. Calls made out of order are logged and return null. The
 * validated session type chosen at start is kept in sessionTypeId and stamped onto later events,
 * and result description ids are clamped to a known set. Event creation errors are logged and also
 * yield null.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;
import com.lanretro.management.applib.SESEvent;
import com.lanretro.management.applib.SESException;
import com.lanretro.management.sesids.SESBase_enum;
import com.lanretro.management.sesids.SESBase_ep_Ids;

public class SesEventFactory implements SESBase_ep_Ids, SESBase_enum, JluComponent, JluEventHandler, JluSesEvents {
    /**
     * Used here only to create events, never to send them.
     */
    private SesClient client;
    /**
     * Session type stamped on later events; starts at the same value validateSessionType falls
     * back to.
     */
    private int sessionTypeId = 267021;
    private boolean sessionActive = false;

    public SesEventFactory(SesClient client) {
        this.client = client;
    }

    /**
     * Unknown types collapse to 267021, so 5 becomes 267021 while 267019 passes through.
     */
    public int validateSessionType(int iEventSubTypeVal) {
        if (iEventSubTypeVal != 267019 &&
            iEventSubTypeVal != 267020 &&
            iEventSubTypeVal != 267021 &&
            iEventSubTypeVal != 267022) {
            iEventSubTypeVal = 267021;
        }

        return iEventSubTypeVal;
    }

    /**
     * Accepted values are the contiguous range 267023 to 267035; anything else, for example 0,
     * becomes 267033.
     */
    public int validateResultCode(int iResultCode) {
        if( iResultCode != 267023 &&
            iResultCode != 267024 &&
            iResultCode != 267025 &&
            iResultCode != 267026 &&
            iResultCode != 267027 &&
            iResultCode != 267028 &&
            iResultCode != 267029 &&
            iResultCode != 267030 &&
            iResultCode != 267031 &&
            iResultCode != 267032 &&
            iResultCode != 267033 &&
            iResultCode != 267034 &&
            iResultCode != 267035) {
           iResultCode = 267033;
        }

        return iResultCode;
    }

    public SESEvent startSessionEvent(int sessionType) {
        // Only one session may be open; a second start is rejected without touching the stored
        // type.
        if (sessionActive) {
            Logger.logFormatted("IdsJluSesaSecondSessionStartError", null);
            return null;
        }

        // Set before the event is created, so even when creation fails and null is returned the
        // session counts as open and must be ended before another can start.
        sessionActive = true;
        sessionTypeId = validateSessionType(sessionType);

        try {
            SESEvent event = client.createEvent(30140102, 262000, SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, "symc_lu_base");
            Logger.logFormatted("IdsJluSesaSendingSessionStartEvent", null);

            event.add("session_type_id", sessionTypeId);

            return event;
        } catch (SESException e) {
            String[] param = { e.toString() };
            Logger.logFormatted("IdsJluSesaErrorSendingSessionStartEvent", param);
        }

        return null;
    }

    public SESEvent endSessionEvent(boolean isFailedEvent,
                                    int resultCode,
                                    int resultDescriptionId,
                                    int updatesAvailable,
                                    int updatesInstalled,
                                    int updatesFailed) {
        // The flag is cleared before the event is built, so a creation failure below still closes
        // the session.
        if (!sessionActive) {
            Logger.logFormatted("IdsJluSesaSessionEndBeforeStartError", null);
            return null;
        } else {
            sessionActive = false;
        }

        // derive the failed count when the three counts do not add up
        if (updatesAvailable != updatesInstalled + updatesFailed) {
            // For 10 available, 7 installed and 1 failed the sum 8 does not match, so failed
            // becomes 3.
            updatesFailed = updatesAvailable - updatesInstalled;
        }

        try {
            SESEvent event;
            // Success and failure variants differ only in the identifiers passed to createEvent;
            // both carry the same fields.
            if (isFailedEvent) {
                event = client.createEvent(30140102, 262002, SES_CAT_APPLICATION, SES_SEV_MINOR, "symc_lu_end_session");
                Logger.logFormatted("IdsJluSesaSendingSessionEndFailureEvent", null);
            } else {
                event = client.createEvent(30140102, 262001, SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, "symc_lu_end_session");
                Logger.logFormatted("IdsJluSesaSendingSessionEndEvent", null);
            }

            event.add("session_type_id", sessionTypeId);
            // The result code is added as given, while the description id is clamped.
            event.add("result_code", resultCode);
            event.add("result_description_id", validateResultCode(resultDescriptionId));
            event.add("num_updates_available", updatesAvailable);
            event.add("num_updates_installed", updatesInstalled);
            event.add("num_updates_failed", updatesFailed);

            return event;
        } catch (SESException e) {
            String[] param = { e.toString() };
            Logger.logFormatted("IdsJluSesaErrorSendingSessionEndEvent", param);
        }

        return null;
    }

    public SESEvent serverSelectionEvent(boolean isFailedEvent,
                                         String serverName) {
        // Server selection leaves the session open, so it can be reported repeatedly within one
        // session.
        if (!sessionActive) {
            Logger.logFormatted("IdsJluSesaServerSelectionBeforeStartError", null);
            return null;
        }

        try {
            SESEvent event;
            if (isFailedEvent) {
                event = client.createEvent(30140102, 262004, SES_CAT_APPLICATION, SES_SEV_WARNING, "symc_lu_selected_server");
                Logger.logFormatted("IdsJluSesaSendingServerSelectionFailureEvent", null);
            } else {
                event = client.createEvent(30140102, 262003, SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, "symc_lu_selected_server");
                Logger.logFormatted("IdsJluSesaSendingServerSelectionEvent", null);
            }

            event.add("session_type_id", sessionTypeId);
            event.add("server_name", serverName);

            return event;
        } catch (SESException e) {
            String[] param = { e.toString() };
            Logger.logFormatted("IdsJluSesaErrorSendingServerSelectionEvent", param);
        }

        return null;
    }

    public SESEvent productUpdateEvent(boolean isFailedEvent,
                                       String luProductName,
                                       String luProductVersion,
                                       String productLanguage,
                                       String productType,
                                       String updateName,
                                       String prevSeqNum,
                                       String currSeqNum,
                                       int resultCode,
                                       int resultDescriptionId,
                                       String serverName) {
        // Like server selection, this requires an open session but does not change it.
        if (!sessionActive) {
            Logger.logFormatted("IdsJluSesaProductUpdateBeforeStartError", null);
            return null;
        }

        try {
            SESEvent event;
            if (isFailedEvent) {
                event = client.createEvent(30140102, 262006, SES_CAT_APPLICATION, SES_SEV_MINOR, "symc_lu_product_update");
                Logger.logFormatted("IdsJluSesaSendingProductUpdateFailureEvent", null);
            } else {
                event = client.createEvent(30140102, 262005, SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, "symc_lu_product_update");
                Logger.logFormatted("IdsJluSesaSendingProductUpdateEvent", null);
            }

            // Uses the validated type stored by the start call, not a parameter.
            event.add("session_type_id", sessionTypeId);
            event.add("lu_product_name", luProductName);
            event.add("lu_product_version", luProductVersion);
            event.add("product_language", productLanguage);
            event.add("product_type", productType);
            event.add("update_filename", updateName);
            event.add("prev_seq_num", prevSeqNum);
            event.add("curr_seq_num", currSeqNum);
            event.add("result_code", resultCode);
            event.add("result_description_id", validateResultCode(resultDescriptionId));
            event.add("server_name", serverName);

            return event;
        } catch (SESException e) {
            String[] param = { e.toString() };
            Logger.logFormatted("IdsJluSesaErrorSendingProductEvent", param);
        }

        return null;
    }

}
