/*
 * Exposes one setup induction option ID read-only; it is null unless something outside this class
 * assigns it.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

public class SetupInductionConfiguration extends GsonBean implements Serializable{

    private String setupInductionOptionId;

    public String getSetupInductionOptionId() {
        return setupInductionOptionId;
    }
}
