/*
 * Event wrapping one MetaDatum in a public field that can be reassigned.
 */
package com.app.buyhatke.utils.otto;

import com.app.buyhatke.models.MetaDatum;

public class MetaDataEvent {
    public MetaDatum metaDatum;

    public MetaDataEvent(MetaDatum datum) {
        metaDatum = datum;
    }
}
