/*
 * Serializable model with no fields or methods.
 */
package com.dralefen.blisslock.model;

import java.io.Serializable;

public class KeysModel implements Serializable {
}
