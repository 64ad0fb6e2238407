/*
 * Declares a service class that has no fields or methods.
 */
package com.dordenia.framework.datastore.service;

public class PropertyStorageService {

}
