/*
 * Declares a package-private class with no fields or methods.
 */
package com.rennerio.fab.button.popup;

class PopupHelper {
}
