/*
 * Uploads a small temporary file with AsyncUploadAvatar and AsyncUploadAttachment against the
 * backend started in setUp, running each on the test thread. Each file is then fetched back with
 * AsyncHttpPost.downloadFile from its image host and compared byte for byte with what was written.
 * A second test checks that an upload given an empty or root-only name reports UP002.
 */
package httpbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Backend;

/** Uploads to the UpYun host and the image hosts that then serve the file (avatars, show photos). */
@RunWith(RobolectricTestRunner.class)
public class AsyncUploadAvatarTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File photo;
	/**
	 * Fixed contents, so the downloaded copy can be compared exactly with what was uploaded.
	 */
	private final byte[] bytes = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 't', '2', 'u', 'p' };

	@Before
	public void setUp() throws Exception {
		Backend.start();
		photo = tmp.newFile("photo.jpg");
		Files.write(photo.toPath(), bytes);
	}

	/**
	 * run() executes the upload synchronously, so the callback has already filled got[0] when this
	 * returns.
	 */
	private static String run(BaseRequest upload, String[] got) {
		upload.run();
		return got[0];
	}

	private static RequestResultCallback into(final String[] got) {
		return new RequestResultCallback() {
			@Override
			public void onSuccess(String response) {
				got[0] = "success:" + response;
			}

			@Override
			public void onNetFail(Exception e) {
				got[0] = "netfail:" + e;
			}

			@Override
			public void onError(String errorCode) {
				got[0] = "error:" + errorCode;
			}
		};
	}

	@Test
	public void uploadedFilesAreServedFromTheirOwnImageHost() throws Exception {
		String[] got = new String[1];
		String reply = run(new AsyncUploadAvatar(photo.getPath(), "/ava/t2/1001.jpg", into(got)), got);
		assertTrue(reply, reply.startsWith("success:"));
		// The success reply is JSON whose "url" is the remote path given to the upload; 8 is the
		// length of "success:".
		assertEquals("/ava/t2/1001.jpg", new JSONObject(reply.substring(8)).getString("url"));
		File local = new File(tmp.getRoot(), "avatar.jpg");
		// the style suffix that screens add is not part of the file's name
		assertTrue(AsyncHttpPost.downloadFile("http://img.photos.example/ava/t2/1001.jpg!icm", local.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

		reply = run(new AsyncUploadAttachment(photo.getPath(), "/sho/t2/2001.jpg", into(got)), got);
		assertTrue(reply, reply.startsWith("success:"));
		File shown = new File(tmp.getRoot(), "show.jpg");
		// Show photos are fetched from a different image host than avatars, again with a style
		// suffix after the name.
		assertTrue(AsyncHttpPost.downloadFile("http://img.showapp.example/sho/t2/2001.jpg!imgfv", shown.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(shown.toPath()));
		// a show photo is not an avatar
		assertFalse(AsyncHttpPost.downloadFile("http://img.photos.example/sho/t2/2001.jpg", local.getPath() + "2"));
	}

	@Test
	public void aRefusedUploadIsUp002() {
		String[] got = new String[1];
		// no file name: the bucket answers 404
		assertEquals("error:UP002", run(new AsyncUploadAvatar(photo.getPath(), "", into(got)), got));
		// A root-only name counts as no file name too, for attachments as well as avatars.
		assertEquals("error:UP002", run(new AsyncUploadAttachment(photo.getPath(), "/", into(got)), got));
	}
}
