/*
 * Stores each currency's recognition model as a file in a subdirectory of the no-backup files
 * directory, which the constructor creates. getModelFile maps a currency's remote model name to a
 * hashed file name. openModelOutputStream and openModelInputBuffer use that path to write and read
 * the model, through EncryptedFile on API 23 and newer and through plain streams below.
 * deleteUnusedModelsAsync uses the same name mapping to decide which files to keep. It and
 * clearLegacyFilesAsync run on the RxJava io scheduler and pass failures to the two logger
 * singletons.
 */
package com.valdanex.selrarex.sdk.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import app.currency.SignatureHashConstants;
import app.currency.StringTable;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import io.michaelrocks.paranoid.DeobfuscatorHelper;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Helper class wrapping the logic of reading/managing model files.
 * Files are kept in the no-backup files directory and are encrypted on API 23 and newer.
 */
public final class ModelFileStore {

	/**
	 * Used to reach the app's directories and the asset manager, and is passed to EncryptedFile to
	 * build the encrypted file.
	 */
	public final Context context;
	/**
	 * Every model path resolves inside this directory, and deleteUnusedModelsAsync treats any
	 * entry here that no given currency maps to as removable.
	 */
	public final File modelsDir;

	static {
		String[] chunks = StringTable.CHUNKS;
		DeobfuscatorHelper.getString(-6906671216273L, chunks);
		DeobfuscatorHelper.getString(-7069879973521L, chunks);
		DeobfuscatorHelper.getString(-7228793763473L, chunks);
	}

	public ModelFileStore(Context context) {
		this.context = context;
		File modelsDirPath = context.getApplicationContext().getNoBackupFilesDir();
		modelsDir = new File(modelsDirPath.getAbsolutePath(), StringTable.lookupString(-5119964821137L));
		// The directory is made up front so later writes of model files have an existing parent.
		if (!modelsDir.exists()) {
			modelsDir.mkdirs();
		}
	}


	/**
	 * The work is fire-and-forget: the Disposable is dropped, so callers cannot wait for or cancel
	 * it. Each deletion is skipped when its target is absent, and any exception goes to
	 * DeleteErrorLogger.
	 */
	@SuppressLint("CheckResult")
	public final void clearLegacyFilesAsync() {
		Completable.fromCallable(() -> {
			File legacyFile = new File(context.getApplicationContext().getNoBackupFilesDir().getAbsolutePath(), DeobfuscatorHelper.getString(-6511534225041L, StringTable.CHUNKS));
			if (legacyFile.exists()) {
				FilesKt.deleteRecursively(legacyFile);
			}
			// The parent of the files directory is the app data directory, which holds
			// shared_prefs.
			File prefs = new File(context.getFilesDir().getParent() + "/shared_prefs/com.google.firebase.ml.internal.xml");
			if (prefs.exists()) {
				prefs.delete();
			}
			return Unit.INSTANCE;
		})
				.subscribeOn(Schedulers.io())
				.subscribe(
						() -> Timber.d(DeobfuscatorHelper.getString(-6670448014993L, StringTable.CHUNKS)),
						th -> DeleteErrorLogger.INSTANCE.invoke(th)
				);
	}

	/**
	 * Keeps exactly the files whose names getModelFile gives for the listed currencies and deletes
	 * every other entry. Example: with files a, b and c on disk and currencies mapping to a and c,
	 * only b is deleted.
	 */
	@SuppressLint("CheckResult")
	public final void deleteUnusedModelsAsync(final List<? extends CurrencySet> currencies) {
		Completable.fromCallable(() -> {
			Timber.d(DeobfuscatorHelper.getString(-6228066383505L, StringTable.CHUNKS));
			String[] names = modelsDir.list();
			Set<String> filenames = names != null ? ArraysKt.toMutableSet(names) : null;
			Timber.d("All offline models: " + filenames);
			// A null listing, as for a missing or unreadable directory, or an empty directory ends
			// the work with nothing deleted.
			if (filenames == null || filenames.isEmpty()) {
				return null;
			}

			// A currency without a remote model name makes getModelFile throw here, before any
			// file is deleted, and the error reaches SaveErrorLogger.
			for (CurrencySet currency : currencies) {
				filenames.remove(getModelFile(currency).getName());
			}

			Timber.d("Unused files to delete: " + filenames);

			for (String name : filenames) {
				File file = new File(modelsDir, name);
				file.delete();
			}
			return Unit.INSTANCE;
		})
				.subscribeOn(Schedulers.io())
				.subscribe(
						() -> Timber.d(DeobfuscatorHelper.getString(-6326850631313L, StringTable.CHUNKS)),
						th -> SaveErrorLogger.INSTANCE.invoke(th)
				);
	}

	/**
	 * Throws IllegalStateException when the currency has no remote model name. Padding to 32
	 * restores leading zeros that BigInteger drops. For example, a 16-byte digest starting with
	 * byte 0x0a prints as 31 hex digits and gets one leading '0'. Longer hex strings are not cut.
	 */
	public final File getModelFile(final CurrencySet currency) {
		String filename = null;
		if (currency.getRemoteModelName$cashreadersdk_corvusRelease() == null) {
			throw new IllegalStateException();
		}
		// The file name is the zero-padded hex digest of the remote model name,
		// or the plain name when hashing fails
		try {
			MessageDigest md = MessageDigest.getInstance(SignatureHashConstants.ALGORITHM);
			filename = StringsKt.padStart(
					new BigInteger(1, md.digest(currency.getRemoteModelName$cashreadersdk_corvusRelease()
							.getBytes(Charsets.UTF_8)))
							.toString(16),
					32, '0');
		}
		catch (Exception e) {
			filename = currency.getRemoteModelName$cashreadersdk_corvusRelease();
		}
		File modelFile = new File(modelsDir.getAbsolutePath(), filename);
		Timber.d("Getting file path for currency: " + modelFile.getAbsolutePath());
		return modelFile;
	}

	/**
	 * The caller owns the returned stream and must close it. Files written on API 23 and newer are
	 * encrypted, so they can only be read back through the encrypted branch of
	 * openModelInputBuffer.
	 */
	public final FileOutputStream openModelOutputStream(CurrencySet currency) throws IOException, GeneralSecurityException {
		if (currency.getRemoteModelName$cashreadersdk_corvusRelease() == null) {
			throw new IllegalStateException();
		}

		Timber.d(DeobfuscatorHelper.getString(-5618181027473L, StringTable.CHUNKS));
		File file = getModelFile(currency);
		Timber.d("Target file: " + file.getAbsolutePath());

		// The existing file is removed first because EncryptedFile will not open an output stream
		// over a file that already exists.
		if (file.exists()) {
			Timber.d(DeobfuscatorHelper.getString(-5742735079057L, StringTable.CHUNKS));
			file.delete();
		}

		FileOutputStream fis = null;
		if (Build.VERSION.SDK_INT < 23) {
			Timber.d(DeobfuscatorHelper.getString(-5841519326865L, StringTable.CHUNKS));
			fis = new FileOutputStream(file);
		}
		else {
			Timber.d(DeobfuscatorHelper.getString(-6013318018705L, StringTable.CHUNKS));
			// This key alias and encryption scheme must match the ones in openModelInputBuffer, or
			// the file cannot be decrypted.
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
			fis = new EncryptedFile.Builder(file, context, masterKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build().openFileOutput();
		}
		return fis;
	}

	/**
	 * Returns null, without throwing, when the currency has no remote model name or its file is
	 * missing. Otherwise the whole file is decrypted where needed and loaded into memory.
	 */
	public final ByteBuffer openModelInputBuffer(final CurrencySet currency) throws IOException {
		FileInputStream fis = null;
		File file = currency.getRemoteModelName$cashreadersdk_corvusRelease() != null ? getModelFile(currency) : null;
		if (file != null && file.exists()) {
			if (Build.VERSION.SDK_INT < 23) {
				Timber.d(DeobfuscatorHelper.getString(-5283173578385L, StringTable.CHUNKS));
				fis = new FileInputStream(file);
			}
			else {
				Timber.d(DeobfuscatorHelper.getString(-5450677302929L, StringTable.CHUNKS));
				try {
					String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
					fis = new EncryptedFile.Builder(file, context, masterKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB).build().openFileInput();
				}
				catch (GeneralSecurityException e) {
					// Passed on unchecked, the method declares only IOException
					throw sneakyThrow(e);
				}
			}
		}
		return fis != null ? readToDirectBuffer(fis) : null;
	}

	/**
	 * Reads the stream fully into a heap array, then copies it into a direct buffer in native byte
	 * order. The stream is closed on both the success path and the failure path.
	 */
	public final ByteBuffer readToDirectBuffer(InputStream fis) throws IOException {
		ByteBuffer result;
		try {
			byte[] bytes = ByteStreamsKt.readBytes(fis);
			ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
			buffer.order(ByteOrder.nativeOrder());
			result = buffer.put(bytes);
		}
		catch (Throwable e) {
			// closeFinally closes the stream and attaches any close failure to e as a suppressed
			// exception, so the rethrown exception stays the original read failure.
			try {
				throw e;
			}
			finally {
				CloseableKt.closeFinally(fis, e);
			}
		}
		CloseableKt.closeFinally(fis, null);
		return result;
	}

	/**
	 * Only top-level asset names are listed, so a model placed in an asset subfolder is reported
	 * as not bundled.
	 */
	public final boolean isModelBundled(final CurrencySet currency) {
		try {
			String[] assets = context
					.getResources()
					.getAssets()
					.list("");
			boolean exists = assets != null && ArraysKt.contains(assets, currency.getLocalModelAssetName$cashreadersdk_corvusRelease());
			Timber.d("Is model bundled: " + exists);
			return exists;
		}
		catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable propagates unchanged without being declared.
		// Callers write throw sneakyThrow(e) only to satisfy the compiler, because this method
		// never returns.
		throw (T) thrown;
	}
}
