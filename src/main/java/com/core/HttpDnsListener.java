/*
 * Callback pair for route discovery: an address string on success, or a bare failure signal.
 */
package com.core;

public interface HttpDnsListener {
    void httpDNSDataSuccess(String ip);

    void httpDNSDataFail();
}
