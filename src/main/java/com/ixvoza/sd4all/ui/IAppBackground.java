package com.ixvoza.sd4all.ui;

/**
 * Type of the app-status listener SDAllApplication keeps.
 */
public interface IAppBackground {
}
