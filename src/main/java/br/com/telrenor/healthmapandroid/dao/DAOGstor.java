/*
 * Declares an empty class with no fields or methods.
 */
package br.com.telrenor.healthmapandroid.dao;

public class DAOGstor {
}
