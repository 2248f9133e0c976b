package ir.evtazo.gitar;

public class Sabetha {
    /**
     * Intent actions handled by the playback service
     */
    public interface ACTION {
        /**
         * Values are matched in Neveshtservice.dastinotif; each must stay unique because the
         * PendingIntents share request code 0.
         */
        String ASLI_ACT = "main";
        String AGHAZ_ACT = "startforeground";
        String AGHAB_ACT = "prev";
        String PAKHSH_ACT = "play";
        String BADI_ACT = "next";
        String VAGHF_ACT = "stop";
    }


}
