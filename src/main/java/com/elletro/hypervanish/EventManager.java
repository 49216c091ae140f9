/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elletro.hypervanish;

class EventManager {

}
