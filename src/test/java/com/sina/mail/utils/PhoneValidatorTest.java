package com.sina.mail.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneValidatorTest {

    @Test
    public void acceptsElevenDigitMainlandMobileNumbers() {
        assertTrue(PhoneValidator.isValid("13800138000"));
        assertTrue(PhoneValidator.isValid("18912345678"));
    }

    @Test
    public void refusesOtherNumbers() {
        assertFalse(PhoneValidator.isValid(null));
        assertFalse(PhoneValidator.isValid("1380013800"));
        assertFalse(PhoneValidator.isValid("138001380001"));
        assertFalse(PhoneValidator.isValid("12800138000"));
        assertFalse(PhoneValidator.isValid("+8613800138000"));
        assertFalse(PhoneValidator.isValid("1380013800a"));
    }

    @Test
    public void collectionFolderIsNamedShouCang() {
        assertTrue(PhoneValidator.isCollectionFolderName("收藏"));
        assertTrue(PhoneValidator.isCollectionFolderName("收藏夹"));
        assertFalse(PhoneValidator.isCollectionFolderName("Inbox"));
        assertFalse(PhoneValidator.isCollectionFolderName(null));
    }
}
