/*
 * Names the observation types; their name() strings key Station observations.
 */
package se.dalrelix.coastweather.v2;

public enum StationProperties {
    Medelvind,
    Byvind,
    Vattenstånd,
    Vattentemperatur;

}
