package com.jalvelio.common.brand;

/**
 * Brand identity and contact details. The reply-to address falls back to the contact email when
 * left empty.
 */
public interface BrandInformation {

    /**
     * @return The Server Client Id.
     */
    String getBrandId();

    /**
     * @return The brand name.
     */
    String getBrandName();

    /**
     * @return The brand long name.
     */
    String getBrandLongName();

    /**
     * @return The brand support contact email.
     */
    String getContactEmail();

    /**
     * @return The email used as reply on send email. Can be left blank.
     */
    String getReplyToEmail();

    /**
     * @return If reply to email is set to empty, returns contact email. Else, the reply to email.
     */
    String getReplyToOrContactEmail();

    /**
     * @return The home page for the brand.
     */
    String getHomePage();

}
