package com.lordatra.freezone.event;

// Event type without payload.
public class FreeZoneEvent {
}
