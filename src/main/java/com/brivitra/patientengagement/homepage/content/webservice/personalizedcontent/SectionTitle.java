package com.brivitra.patientengagement.homepage.content.webservice.personalizedcontent;

/**
 * The title of a section of personalized home content, as a section item holds it.
 */
public class SectionTitle {
}
