/*
 * Callback contract through which an implementer receives an IxsalioStore instance.
 */
package com.ixsalio.interfaces;

import com.ixsalio.IxsalioStore;

public interface IxsalioStoreListener {
    void onStoreUpdated(IxsalioStore store);
}
