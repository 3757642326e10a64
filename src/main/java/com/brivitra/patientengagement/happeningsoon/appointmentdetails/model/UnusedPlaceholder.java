/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

class UnusedPlaceholder {
}
