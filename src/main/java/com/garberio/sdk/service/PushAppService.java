/*
 * Stand-in of the push SDK's service (push is not rebuilt): GarbeRio starts and stops it; like
 * PushService, it does no work while it runs.
 */
package com.garberio.sdk.service;

public class PushAppService extends PushService {
}
