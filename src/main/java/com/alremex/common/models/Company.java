package com.alremex.common.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse "Company" row, registered with the other subclasses when Parse is set up.
 */
@ParseClassName("Company")
public class Company extends ParseObject {
}
