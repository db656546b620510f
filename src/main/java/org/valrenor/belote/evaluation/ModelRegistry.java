/*
 * Loads each scoring model on first request and caches it in a static field, so later callers get
 * the same instance. Each model has its own lock object, so loading one model never waits on
 * another; the file read is the name from the matching file-name method plus ".bin", opened
 * through ResourceLoader. Two flags choose among four bid-score models, alongside one capot model
 * and one hand evaluator.
 */
package org.valrenor.belote.evaluation;

import org.valrenor.belote.ResourceLoader;

public class ModelRegistry {
    private static SuitScorer capotsModel;
    private static XgEvaluator handsModel;
    private static SuitScorer weSameModel;
    private static SuitScorer weDiffModel;
    private static SuitScorer heSameModel;
    private static SuitScorer heDiffModel;

    private static final Object capotsLock = new Object();
    private static final Object handsLock = new Object();
    private static final Object weSameLock = new Object();
    private static final Object weDiffLock = new Object();
    private static final Object heSameLock = new Object();
    private static final Object heDiffLock = new Object();

    /**
     * weHe true selects "he" and sameDiff true selects "same": scoresFileName(true, false) gives
     * "scores_he_diff_xy.txt.xg".
     */
    public static String scoresFileName(boolean weHe, boolean sameDiff) {
        return "scores_" + (weHe ? "he" : "we") + "_" + (sameDiff ? "same" : "diff") + "_xy.txt.xg";
    }

    public static SuitScorer scoresModel(boolean weHe, boolean sameDiff) {
        // Each of the four flag combinations maps to its own field and lock; the null check inside
        // the lock means concurrent first calls load the file once.
        if (sameDiff) {
            if (weHe) {
                synchronized (heSameLock) {
                    if (heSameModel == null) {
                        heSameModel = new XgSuitScorer(ResourceLoader.openResource(scoresFileName(true, true) + ".bin"));
                    }
                }
                return heSameModel;
            } else {
                synchronized (weSameLock) {
                    if (weSameModel == null) {
                        weSameModel = new XgSuitScorer(ResourceLoader.openResource(scoresFileName(false, true) + ".bin"));
                    }
                }
                return weSameModel;
            }
        } else {
            if (weHe) {
                synchronized (heDiffLock) {
                    if (heDiffModel == null) {
                        heDiffModel = new XgSuitScorer(ResourceLoader.openResource(scoresFileName(true, false) + ".bin"));
                    }
                }
                return heDiffModel;
            } else {
                synchronized (weDiffLock) {
                    if (weDiffModel == null) {
                        weDiffModel = new XgSuitScorer(ResourceLoader.openResource(scoresFileName(false, false) + ".bin"));
                    }
                }
                return weDiffModel;
            }
        }
    }

    public static String capotsFileName() {
        return "capots_xy.txt.xg";
    }

    public static SuitScorer capotsModel() {
        synchronized (capotsLock) {
            if (capotsModel == null) {
                capotsModel = new XgSuitScorer(ResourceLoader.openResource(capotsFileName() + ".bin"));
            }
        }
        return capotsModel;
    }

    public static String handsFileName() {
        return "hands_xy.txt.xg";
    }

    /**
     * Unlike the other models, the hands model is an Evaluator backed by XgEvaluator rather than
     * XgSuitScorer.
     */
    public static Evaluator handsModel() {
        synchronized (handsLock) {
            if (handsModel == null) {
                handsModel = new XgEvaluator(ResourceLoader.openResource(handsFileName() + ".bin"));
            }
        }
        return handsModel;
    }
}
