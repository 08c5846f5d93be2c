/*
 * Checks ParseManager.prepareWebServiceResponseObject from both sides. One test feeds a catalogue
 * reply with keys beyond the ones it reads and checks the read fields still bind. The other feeds
 * broken, wrong-shaped, non-JSON and null input and requires every case to end in ZipException and
 * nothing else.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.zip.ZipException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JacksonHandlerTest {

    @Test
    public void catalogueFieldsTheModelsLackAreSkipped() throws ZipException {
        // The reply also carries keys such as color, thumbnail and size. It passes only if these
        // keys neither throw nor stop the event name and the sticker's id, event_id and image from
        // binding.
        StickerResponse response = (StickerResponse) ParseManager.prepareWebServiceResponseObject(StickerResponse.class,
                "{\"total\":1,\"events\":[{\"id\":4,\"name\":\"Party\",\"color\":\"red\",\"stickers\":[{\"id\":40,"
                        + "\"event_id\":4,\"name\":\"Hat\",\"thumbnail\":\"t\",\"image\":\"i\",\"is_active\":1,\"size\":9}]}]}");

        ModelSticker sticker = response.getEvents().get(0).getStickers().get(0);
        assertEquals("Party", response.getEvents().get(0).getName());
        assertEquals(Integer.valueOf(40), sticker.getId());
        assertEquals(4, sticker.getEvent_id());
        assertEquals("i", sticker.getImage());
    }

    @Test
    public void everyParseErrorComesBackAsZipException() {
        // bad[i] is parsed as types[i]: a cut-off array, an HTML page, events as a string, an id
        // as a string, and null.
        String[] bad = {"{\"events\":[", "<html>busy</html>", "{\"events\":\"none\"}",
                "{\"event_message\":{\"id\":\"first\"}}", null};
        Class<?>[] types = {FrameResponse.class, StickerResponse.class, StickerResponse.class,
                ModelEventMessage.class, ModelEventMessage.class};
        for (int i = 0; i < bad.length; i++) {
            try {
                ParseManager.prepareWebServiceResponseObject(types[i], bad[i]);
                // Getting here means the input parsed, which also fails the test.
                fail("parsed: " + bad[i]);
            } catch (ZipException expected) {
                // the callers catch only ZipException
            } catch (RuntimeException e) {
                // A parse error escaping unchecked fails as well, not only a missing exception.
                fail(bad[i] + " threw " + e);
            }
        }
    }
}
