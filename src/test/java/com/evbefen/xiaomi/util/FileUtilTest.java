/*
 * Loads CoreData and checks that FileUtil.getRadomImageFileName, given an extension, places the
 * new image path directly in the beauty folder on the emulated storage path.
 */
package com.evbefen.xiaomi.util;

import static org.junit.Assert.assertEquals;

import com.evbefen.xiaomi_t.CoreData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void aRandomImageNameLiesInTheBeautyFolder() {
		CoreData.sharedInstance().load(RuntimeEnvironment.getApplication());
		assertEquals("/storage/sdcard0/beauty", new File(FileUtil.getRadomImageFileName("jpg")).getParent());
	}
}
