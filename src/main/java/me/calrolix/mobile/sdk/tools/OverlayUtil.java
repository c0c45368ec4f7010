/*
 * Static helpers that pick overlays out of lists. One set finds, or tests for, an overlay flagged
 * as a mileage photo. Another maps a claim's per-overlay status maps onto the vehicle type's
 * overlays that are not yet completed.
 */
package me.calrolix.mobile.sdk.tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.VehicleType;

public class OverlayUtil {

    /**
     * Find the overlay in the mileage category
     *
     * @param overlays Overlay array to search through
     * @param ctx Context (unused)
     * @return the first mileage overlay, or null if there is none
     */
    public static Overlay findMileageOverlay(ArrayList<Overlay> overlays, Context ctx) {

        Overlay retval = null;

        for(Overlay ol : overlays) {
            if(ol.isMileagePhoto) {
                retval = ol;
                break;
            }
        }

        return retval;
    }

    /**
     * Returns null, never an empty list, when there is no vehicle type, when the claim has no
     * status list, or when every status is "completed". For example, statuses {5: "completed", 7:
     * "pending"} yield only overlay 7, if getOverlayWithId finds id 7.
     */
    public static ArrayList<Overlay> findMissingOverlays(Claim claim, VehicleType vehicleType) {

        ArrayList<Overlay> retval = null;

        if(vehicleType == null) {
            return retval;
        }

        if(claim.overlayStatuses == null) {
            return retval;
        } else {
            retval = new ArrayList<>(vehicleType.overlays.size());
        }

        for (HashMap<Long, String> overlayStatus : claim.overlayStatuses) {
            // Collect every overlay whose status is not completed
            for (Map.Entry<Long, String> entry : overlayStatus.entrySet()) {
                // The match on "completed" is exact and case-sensitive. An id that is not
                // completed in several status maps is added once per such entry, so the result can
                // hold repeats.
                if (!entry.getValue().equals("completed")) {
                    Overlay currentOverlay = vehicleType.getOverlayWithId(entry.getKey());

                    if (currentOverlay != null) {
                        retval.add(currentOverlay);
                    }
                }
            }
        }

        if(retval.size() == 0) {
            retval = null;
        }

        return retval;
    }

    /**
     * Unlike findMileageOverlay, this accepts a null list and reports false for it.
     */
    public static boolean containsMileageOverlay(ArrayList<Overlay> overlays) {
        boolean retval = false;
        if(overlays == null) return retval;
        for(Overlay overlay : overlays) {
            if(overlay.isMileagePhoto) {
                retval = true;
                break;
            }
        }

        return retval;
    }
}
