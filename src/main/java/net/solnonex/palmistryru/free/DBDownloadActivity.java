package net.solnonex.palmistryru.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Окно загрузки и распаковки / установки базы данных.
 * <p>
 * Архив базы скачивается и распаковывается либо на карту SD, либо в память
 * смартфона (если там достаточно места). При запуске база ищется по пути из настроек,
 * а если база ещё не создавалась - по известному пути на внешнем накопителе.
 * <p>
 * После скачивания и распаковки файла путь к нему записывается в настройки.
 */
public class DBDownloadActivity extends Activity {

    private static String dictDbName = "dict.db";
    private static String favDbName = "fav.db";
    private static String dataDirPrefix = "/Android/data/";
    private static String databasesDirName = "/databases";

    /** Задача скачивания файла в фоновом режиме */
    DownloadTask downloadTask = null;

    /**
     * Флаг готовности/возможности чтения из внешнего накопителя данных
     */
    boolean externalReadable = false;

    /** Флаг готовности/возможности записи во внешний накопитель данных.
     * (По внешнему накопителю подразумевается именно промежуточная карта памяти microSD)
     */
    boolean externalWritable = false;

    /** Свободное место на карте microSD */
    Long cardFreeBytes = 0L;

    /** Свободное место во внутреннем накопителе смартфона */
    Long phoneFreeBytes = 0L;

    /** Версия загруженной БД. */
    Integer updatedDbVersion = 0;

    /** Размер распакованной БД */
    Long dictDbSize = 0L;
    Long favDbSize = 0L;

    /** Размер архива dict.db.zip */
    Long dictDbZipSize = 0L;

    /** Объем хранимого на устройстве контента, байт. */
    Long imagesSize = 0L;

    /** Путь к БД (читаем из настроечного файла) */
    String dbPath = "";

    /** Путь к БД (destination) в памяти смартфона. Пример: /data/data/пакет/databases */
    String phoneDbPath = "";
    String cardDbPath = ""; // Путь к БД на карте: <внешний каталог приложения>/Android/data/пакет

    /** Какой объем файла уже скачан. Используется счетчиком прогресс-бара. */
    Long downloadedBytes = 0L;

    /** Большой zip качается по кускам. Это переменная - с какого байта качаем. Если в файле 0 байтов, то 0. */
    Long resumeOffset = 0L;

    String statusMessage = ""; // Информация об ошибках, возникших в процессе проверок при старте.
    Boolean downloading = false;
    Boolean copyFavFromAssets = true;

    /**
     * Внутренний директорий /data/data/package/
     */
    private String appDataDir;

    // ****************************************************************
    //   Служебные методы
    // ****************************************************************

    /** Интернет есть? */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Проверяем существование и запускаемость БД в предполагаемом пути
     */
    private boolean isDictDbValid(String path) {
        boolean result = false;
        SQLiteDatabase db = null;
        // file.separator - это слеш для данного устройства. В нашем случае, он не нужен.
        String filepath = path + "/" + dictDbName;
        File file = new File(filepath);
        Long fileBytes = file.length();
        if (!file.exists()) statusMessage += "Database file not found. Download required. ";
        else if (fileBytes.equals(0L)) statusMessage += "Database has 0 bytes size. ";
        else {
            // Пробуем открыть базу
            try { db = SQLiteDatabase.openDatabase(filepath, null, SQLiteDatabase.OPEN_READONLY); }
            catch (SQLiteException e) { statusMessage += "Error while database file opening. "; return false; }
            if (db!=null) { result = true; db.close(); }
            else statusMessage += "Error while database file opening (#2). ";
        }
        return result;
    }

    /**
     * Обновляет интерфейс: показывает объем контента, доступное для установки место и
     * допустимые варианты установки.
     */
    private void refreshUi() {
        RadioButton rbCard = (RadioButton) findViewById(R.id.db_download_cardRadioButton);
        RadioButton rbMem = (RadioButton) findViewById(R.id.db_download_memRadioButton);
        RadioGroup rbGroup = (RadioGroup) findViewById(R.id.db_download_RadioGroup);
        rbGroup.clearCheck();
        TextView tzipSize = (TextView) findViewById(R.id.db_download_zipsizetext);
        TextView tunzipSize = (TextView) findViewById(R.id.db_download_unzipsizetext);
        TextView ttotalReq = (TextView) findViewById(R.id.db_download_totalreqtext);
        TextView tpmem = (TextView) findViewById(R.id.db_download_phonefreetext);
        TextView tcmem = (TextView) findViewById(R.id.db_download_sdfreetext);
        TextView tstatus = (TextView) findViewById(R.id.db_download_status);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Версия и размеры БД
        updatedDbVersion = prefs.getInt("updated_dbversion", 0);
        if (updatedDbVersion>0) {
            dictDbSize = prefs.getInt("updated_dictdbsize",0) * 1L;
            dictDbZipSize = prefs.getInt("updated_dictdbzipsize", 0) * 1L;
            imagesSize = prefs.getInt("updated_imagessize", 0) * 1L;
        }
        else {
            dictDbSize = 1L * Integer.parseInt(getString(R.string.dictdbsize));
            dictDbZipSize = 1L * Integer.parseInt(getString(R.string.dictdbzipsize));
            imagesSize = 1L * Integer.parseInt(getString(R.string.imagessize));
        }
        phoneDbPath = getPhoneDir();
        String ps;
        if (phoneDbPath.equals("")) {
            ps = getString(R.string.phonememnotavailable); rbMem.setEnabled(false);
            rbMem.setChecked(false);
        }
        else {
            ps = getString(R.string.phonememavailable) + " "
                    +  String.format("%.02f", phoneFreeBytes/1024f/1024f)+ getString(R.string.mbfree);
            rbMem.setEnabled(true); rbMem.setChecked(true);
        }
        cardDbPath = getCardDir();
        String cs;
        if (cardDbPath.equals("")) {
            cs = getString(R.string.cardmemnotavailable); rbCard.setEnabled(false);
            rbCard.setChecked(false);
        }
        else {
            cs = getString(R.string.cardmemavailable) + " "
                    +  String.format("%.02f", cardFreeBytes/1024f/1024f)+ getString(R.string.mbfree);
            rbCard.setEnabled(true); rbCard.setChecked(true);
        }
        String ds = getString(R.string.downloadvolume) + ": "
                + String.format("%.02f", dictDbZipSize/1024f/1024f) + getString(R.string.mb);
        String zs = getString(R.string.unzippedvolume) + ": "
                + String.format("%.02f", (dictDbSize + imagesSize + 1024 * 1024) / 1024f / 1024f) + getString(R.string.mb);
        String trs = getString(R.string.spacereq) + ": "
                + String.format("%.02f", (dictDbSize + imagesSize + dictDbZipSize + 1024*1024) /1024f/1024f)+ getString(R.string.mb);
        tzipSize.setText(ds); tunzipSize.setText(zs);
        ttotalReq.setText(trs);
        tpmem.setText(ps); tcmem.setText(cs);
        // Если нет доступной памяти, то кнопка "Install" недоступна
        Button fileInstall = (Button)findViewById(R.id.db_download_buttonInstall);
        if (!cardDbPath.equals("") || !phoneDbPath.equals("")) fileInstall.setEnabled(true);
        else fileInstall.setEnabled(false);
        tstatus.setText(statusMessage);
    }

    /**
     * Проверяем существование и запускаемость БД-файла с персональными настройками
     */
    private boolean isFavDbValid(String path) {
        boolean result = false;
        SQLiteDatabase db = null;
        String filepath = path + "/" + favDbName;
        File file = new File(filepath);
        Long fileBytes = file.length();
        try {
            InputStream is = getAssets().open(favDbName);
            favDbSize = 1L * is.available();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            statusMessage += "Error while opening fav.db in assets. ";
            copyFavFromAssets = true;
            return false;
        }
        // Файл вообще не существует
        if (!file.exists()) { statusMessage += "Favorites file not found. "; copyFavFromAssets = true; }
        // Файл неполный
        else if (fileBytes<favDbSize) {
            statusMessage += "Wrong fav.db file size. "; file.delete(); copyFavFromAssets = true;
        }
        // В файле вроде база, и он имеет полный размер. Проверяем через попытку открыть.
        else {
            try { db = SQLiteDatabase.openDatabase(filepath, null, SQLiteDatabase.OPEN_READWRITE);
                copyFavFromAssets = false;
            }
            catch (SQLiteException e) {
                statusMessage += "Error while opening fav.db file. ";
                copyFavFromAssets = true;
                result = false;
            }
            if (db!=null) { result = true; db.close(); }
            else statusMessage += "Error while opening fav.db file (2). ";
        }
        return result;
    }

    /**
     * Каталог базы в пределах смартфона.
     * @return Полный путь к базе. Если данных на хранение не хватает, то вернет "".
     */
    private String getPhoneDir() {
        phoneFreeBytes = new File(appDataDir).getUsableSpace();
        String destinationDir="";
        // Не хватает ли места для хранения файлов в памяти смартфона?
        if (dictDbSize + dictDbZipSize + imagesSize + 100000 > phoneFreeBytes) {
            return "";
        }
        else {
            // Всё ок. Создаём каталог, если его ещё нет.
            destinationDir = appDataDir + databasesDirName;
            File md = new File(destinationDir);
            if (md.isDirectory()) { }
            else { Boolean result = md.mkdirs(); if (!result) destinationDir = ""; }
            return destinationDir;
        }
    }

    /**
     * Каталог базы на карте microSD.
     * @return Путь к базе. Если места на карте не хватает, или нет карты, то вернёт "".
     */
    private String getCardDir() {
        String state = Environment.getExternalStorageState();
        String destinationDir="";
        // Проверяем доступность накопителя данных
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalWritable = true; externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true; externalWritable = false;
        } else { externalWritable = false; externalReadable = false; }
        if (!externalReadable || !externalWritable) return "";

        // На всяк случай проверку на доступность внешки
        String senv;
        try {
            senv = getExternalFilesDir(null).getAbsolutePath();
            cardFreeBytes = getExternalFilesDir(null).getUsableSpace();
        } catch (Exception e) { return ""; }
        // Не хватает ли места для хранения файлов на карте?
        if (dictDbSize + dictDbZipSize + imagesSize + 8*1024 > cardFreeBytes) {
            return "";
        }
        else {
            // Каталог под файл базы: <внешний каталог приложения>/Android/data/пакет
            destinationDir = senv;
            destinationDir += dataDirPrefix + getPackageName();
            File md = new File(destinationDir);
            if (md.isDirectory()) { }
            else { Boolean result = md.mkdirs(); if (!result) destinationDir = ""; }
            return destinationDir;
        }
    }

    /**
     * Копирует база с избранным в указанный каталог.
     * @param whereDir Куда копировать файл
     * @return результат копирования: true - всё ок.
     */
    private boolean copyFavDbFromAssets(String whereDir) throws IOException {
        boolean result = true;
        InputStream is = getAssets().open(favDbName);
        String fullDest = whereDir + "/" + favDbName;
        File fileDest = new File(fullDest);
        fileDest.delete();
        OutputStream os = new FileOutputStream(fullDest);
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = is.read(buffer)) > 0) { os.write(buffer, 0, length); }
            os.flush();
        } finally {
            os.close();
            is.close();
        }
        return result;
    }

    /**
     * Скачивает указанный файл по http по указанному пути (как создаст файл, так и заполнит его данными).
     * Может скачивать файлы большого размера, в существующий файл может дозаписать данные.
     * @param url Адрес файла
     * @param savePath Путь к писанине
     * @return true - скачан ОК. false - ошибка соединения, ввода-вывода или содержимое неполное.
     */
    public boolean downloadFile(String url, String savePath) {
        OutputStream stored = null;
        InputStream incoming = null;
        HttpURLConnection connection;
        boolean result = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5*1000); // 5 seconds
            resumeOffset = 0L;
            File f = new File(savePath);
            if (f.exists()) {
                resumeOffset = f.length();
                // Уже загружено! Выходим.
                if (resumeOffset.equals(dictDbZipSize)) return true;
                // Если загружено не всё, то докачиваем с места обрыва
                connection.setRequestProperty("Range","bytes="+f.length()+"-");
            }
            else connection.setRequestProperty("Range","bytes="+resumeOffset+"-");
            connection.setDoInput(true);
            // A plain GET: output would turn the request into a POST.
            connection.setDoOutput(false);
            connection.connect();

            // Если длина оставшейся на сервере части не совпадает с ожидаемой,
            // то на сервере другой файл - не качаем.
            if (connection.getContentLength() != dictDbZipSize-resumeOffset) {
                return false;
            }

            int responseCode=connection.getResponseCode();
            // Проверим, с какого байта файла закачивать - с ранее законченного или с нуля
            if (responseCode==HttpURLConnection.HTTP_PARTIAL){
                if (resumeOffset.equals(0)) stored = new FileOutputStream(savePath, false);
                else stored = new FileOutputStream(savePath, true);
            }
            else stored = new FileOutputStream(savePath, false);
            incoming = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new BufferedOutputStream(stored);
            downloadedBytes = resumeOffset;
            if (downloadTask.isCancelled()) {
                output.flush();
                output.close();
                stored.flush();
                stored.close();
                incoming.close();
                return false;
            }

            byte dataUnit[] = new byte[256];
            int offset;
            while ((offset = incoming.read(dataUnit)) > 0) {
                output.write(dataUnit, 0, offset);
                downloadedBytes += offset;
                Integer percentDone = (int) Math.round( 100d / ((double)dictDbZipSize/(double)downloadedBytes));
                if (downloadTask.isCancelled()) break;
                else downloadTask.showProgress(percentDone);
            }
            if (downloadTask.isCancelled()) {
                output.flush();
                output.close();
                stored.flush();
                stored.close();
                incoming.close();
                return false;
            }
            output.flush();
            output.close();
            stored.flush();
            stored.close();
            incoming.close();
            return !downloadTask.isCancelled();
        } catch (IOException e) {
            result =false;
            try { if (stored != null) stored.close(); if (incoming != null) incoming.close(); } catch (IOException e2) { }
        }
        return result;
    }

    /**
     * Распаковывает файл ZIP в указанный каталог.
     * Собственно этот метод вызывается в фоновом потоке, так как работа может быть долгой.
     * @param zipPath Полный путь к файлу
     * @param fullDestination Куда распаковать все файлы
     * @return true - распаковано, false - ошибка
     */
    public boolean extractZip(String zipPath, String fullDestination) {
        FileInputStream fis = null;
        FileOutputStream fout = null;
        boolean result = true;
        try {
            fis = new FileInputStream(zipPath);
            BufferedInputStream bufItem = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bufItem);
            ZipEntry ze;
            Boolean dbFound = false;
            downloadedBytes = 0L;
            int count;
            byte[] buffer = new byte[8192];
            if (downloadTask.isCancelled()) { if (zis != null) zis.close(); return false; }
            while ((ze = zis.getNextEntry()) != null) {
                if (downloadTask.isCancelled()) break;
                checkZipEntryPath(fullDestination, ze.getName());
                // Определение: извлекли ли уже файл базы?
                if (ze.getName().equals(dictDbName)) dbFound=true;
                String filePath;
                if (ze.isDirectory()) { filePath = fullDestination + "/" + ze.getName(); File fmd = new File(filePath); if (!fmd.exists()) fmd.mkdirs(); }
                else {
                    filePath = fullDestination + "/" + ze.getName();
                    Integer lastSlashIndex = filePath.length()-1;
                    while (filePath.charAt(lastSlashIndex) != '/') lastSlashIndex--;
                    filePath = filePath.substring(0,lastSlashIndex);
                    File fmd = new File(filePath);
                    if (!fmd.exists()) fmd.mkdirs();
                    fout = new FileOutputStream(fullDestination + "/" + ze.getName());
                    BufferedOutputStream bufOut = new BufferedOutputStream(fout);
                    while ((count = zis.read(buffer)) > 0) {
                        bufOut.write(buffer, 0, count);
                        downloadedBytes += count;
                        Integer percentDone = (int)Math.round(100d / ((double) (dictDbSize+imagesSize) / (double) downloadedBytes));
                        if (downloadTask.isCancelled()) break;
                        else downloadTask.showProgress(percentDone);
                    }
                    if (downloadTask.isCancelled()) {
                        bufOut.flush();
                        bufOut.close();
                        fout.flush();
                        fout.close();
                        zis.close();
                        return false;
                    }
                    bufOut.flush();
                    bufOut.close();
                    fout.flush();
                    fout.close();
                }
                zis.closeEntry();
            }
            zis.close();
            bufItem.close();
            fis.close();
            if (!downloadTask.isCancelled()) (new File(zipPath)).delete();
            result=dbFound;
        }
        catch (Exception e) {
            result = false;
            try { if (fout != null) fout.close(); if (fis != null) fis.close(); } catch (IOException e2) { }
            (new File(zipPath)).delete();
        }
        return result;
    }

    /**
     * Проверяет, что элемент архива распаковывается внутрь указанного каталога.
     * @param baseDir Каталог распаковки
     * @param entryName Имя элемента архива
     * @throws IOException если путь элемента выходит за пределы каталога
     */
    private static void checkZipEntryPath(String baseDir, String entryName) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the destination directory: " + entryName);
        }
    }

    // ****************************************************************
    //   Методы фреймворка
    // ****************************************************************

    /** Вызывается один раз при создании окна */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Путь к внутреннему каталогу приложения.
        // e.g., /data/data/<пакет>
        appDataDir = getBaseContext().getFilesDir().getParentFile().getPath();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_db_download);
        Button fileInstall = (Button)findViewById(R.id.db_download_buttonInstall);
        TextView tstatus = (TextView) findViewById(R.id.db_download_status);
        tstatus.setText("");
        ProgressBar progress = (ProgressBar) findViewById(R.id.db_download_progressBar);
        progress.setVisibility(ProgressBar.GONE);
        fileInstall.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View view) {
                       RadioButton rbtncard = (RadioButton) findViewById(R.id.db_download_cardRadioButton);
                       RadioButton rbtnmem = (RadioButton) findViewById(R.id.db_download_memRadioButton);
                       Button buttonInstall = (Button)findViewById(R.id.db_download_buttonInstall);
                       ProgressBar progress = (ProgressBar) findViewById(R.id.db_download_progressBar);
                       TextView tstatus = (TextView) findViewById(R.id.db_download_status);
                       if (downloading) {
                           buttonInstall.setEnabled(false);
                           // Нажали на Отмену (cancel).
                           // The button comes back in onCancelled, once the downloading thread
                           // has finished.
                           if (downloadTask!=null) downloadTask.cancel(true);
                       }
                       else {
                           tstatus.setText(getString(R.string.downloading));
                           buttonInstall.setText(R.string.cancel);
                           // Запуск фоновой загрузки
                           if (rbtncard.isChecked() && !cardDbPath.equals("")) {
                                rbtncard.setEnabled(false); rbtnmem.setEnabled(false);
                                progress.setVisibility(ProgressBar.VISIBLE);
                                downloadTask = new DownloadTask();
                                downloadTask.execute(cardDbPath);
                           }
                           else if (rbtnmem.isChecked() && !phoneDbPath.equals("")) {
                               rbtncard.setEnabled(false); rbtnmem.setEnabled(false);
                               progress.setVisibility(ProgressBar.VISIBLE);
                               downloadTask = new DownloadTask();
                               downloadTask.execute(phoneDbPath);
                           }
                           downloading = true;
                       }
                   }
               }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (downloadTask!=null) {
            downloadTask.cancel(true);
            downloading = false;
        }
    }

    /** Вызывается при каждом открытии окна */
    @Override public void onResume() {
        super.onResume();
        if (!downloading) {
            statusMessage = "";
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Путь к БД
            dbPath = prefs.getString("dbpath", "");
            Boolean basewascreated = prefs.getBoolean("basewascreated", false);
            ((Button) findViewById(R.id.db_download_buttonInstall)).setText(getString(R.string.install));
            ProgressBar progress = (ProgressBar) findViewById(R.id.db_download_progressBar);
            progress.setVisibility(ProgressBar.GONE);
            TextView tstatus = (TextView) findViewById(R.id.db_download_status);
            tstatus.setText("");
            // Что-то уже ставили? Тогда включаем обычный запуск.
            if (basewascreated.equals(true)) {
                // Путь к базе не записан - показываем варианты установки.
                if (dbPath.equals("")) refreshUi();
                // БД есть по указанному пути
                else {
                    boolean result = isDictDbValid(dbPath);
                    boolean fResult = isFavDbValid(dbPath);
                    if (result) {
                        try {
                            if (!fResult) copyFavDbFromAssets(dbPath);
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                            finish();
                        }
                        catch (Exception ex) { refreshUi(); }
                    }
                    else refreshUi();
                }
            }
            else {
                // Сразу проверяем на существование, читаемость файла на SD-карте
                String savePathForCard = Environment.getExternalStorageDirectory().getPath();
                savePathForCard += dataDirPrefix + getPackageName();
                dbPath = savePathForCard;
                boolean result = isDictDbValid(savePathForCard);
                boolean fResult = isFavDbValid(savePathForCard);
                if (result) {
                    try {
                        if (!fResult) copyFavDbFromAssets(savePathForCard);
                        SharedPreferences.Editor prefE = prefs.edit();
                        prefE.putString("dbpath", savePathForCard);
                        prefE.putBoolean("basewascreated", true);
                        prefE.commit();
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                        finish();
                    }
                    catch (Exception ex) { refreshUi(); }
                }
                else refreshUi();
            }
            // Checked last, so that refreshUi's status does not hide it.
            if (!isNetworkAvailable(getBaseContext()))
                tstatus.setText(getString(R.string.no_internet_connection));
        }
        else { ((Button) findViewById(R.id.db_download_buttonInstall)).setText(getString(R.string.cancel)); }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (downloadTask!=null) {
            downloadTask.cancel(true);
            downloading = false;
        }
    }

    /**
     * Asynchronous class for downloading file and linked images db archive with
     * the concurrent display of incoming bytes count.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Integer> {

        ProgressBar progressBar;
        TextView volumeText;
        TextView statusText;
        Button installButton;

        @Override
        protected void onCancelled() {
            Button buttonInstall = (Button)findViewById(R.id.db_download_buttonInstall);
            TextView tstatus = (TextView) findViewById(R.id.db_download_status);
            TextView tprogressvolume = (TextView) findViewById(R.id.db_download_status_vol);
            downloading = false;
            buttonInstall.setText(R.string.install);
            tstatus.setText(R.string.cancelled); tprogressvolume.setText("");
            buttonInstall.setEnabled(true);
        }

        @Override protected Integer doInBackground(String... params) {
            progressBar = (ProgressBar) findViewById(R.id.db_download_progressBar);
            volumeText = (TextView) findViewById(R.id.db_download_status_vol);
            statusText = (TextView) findViewById(R.id.db_download_status);
            installButton = (Button) findViewById(R.id.db_download_buttonInstall);
            String destinationFile = params[0] + "/" + dictDbName;
            String zipFile = destinationFile + ".zip";
            boolean result = false;
            Boolean mirror1Failed = false;
            Boolean mirror2Failed = false;
            Boolean mirror3Failed = false;

            MyApp appState;
            String url = getString(R.string.dictweblocation);
            appState = ((MyApp) getApplicationContext());
            ContentLoader contentLoader = new ContentLoader(appState);
            contentLoader.load();
            Integer latest_version = contentLoader.dbVersion;
            if (latest_version>0) updatedDbVersion = latest_version;
            if (updatedDbVersion>0) {
                url = url.replaceAll("/[0-9]+/dict.db.zip","/"+updatedDbVersion.toString()+"/dict.db.zip");
            }

            Random randomCloud = new Random();

            // Перебираем зеркала, пока файл не скачан и не все зеркала отказали
            while ((!mirror1Failed || !mirror2Failed || !mirror3Failed) && !result && !downloadTask.isCancelled()) {
                String rotationUrl = "";
                int cloud = 0;
                // download the file
                if (mirror1Failed) {
                    if (mirror2Failed) {
                        cloud = 3; rotationUrl = "http://mirror3.example/";
                    } else if (mirror3Failed) {
                        cloud = 2; rotationUrl = "http://mirror2.example/";
                    } else if (randomCloud.nextInt(100)>50) {
                        cloud = 2; rotationUrl = "http://mirror2.example/";
                    } else {
                        cloud = 3; rotationUrl = "http://mirror3.example/";
                    }
                } else if (mirror2Failed) {
                    if (mirror3Failed) {
                        cloud = 1; rotationUrl = "http://mirror1.example/";
                    } else if (randomCloud.nextInt(100)>50) {
                        cloud = 1; rotationUrl = "http://mirror1.example/";
                    } else {
                        cloud = 3; rotationUrl = "http://mirror3.example/";
                    }
                } else if (mirror3Failed) {
                    if (randomCloud.nextInt(100)>50)  {
                        cloud = 1; rotationUrl = "http://mirror1.example/";
                    }
                    else { cloud = 2; rotationUrl = "http://mirror2.example/"; }
                }
                else {
                    int rnd = randomCloud.nextInt(300);
                    if (rnd>200)  { cloud = 1; rotationUrl = "http://mirror1.example/"; }
                    else if (rnd>100) { cloud = 2; rotationUrl = "http://mirror2.example/"; }
                    else { cloud = 3; rotationUrl = "http://mirror3.example/"; }
                }

                String tryUrl = url.replaceAll("http://([a-z0-9\\-\\.]*?)/", rotationUrl);
                result = downloadFile(tryUrl, zipFile);
                if (!result) {
                    if (cloud==1) mirror1Failed = true;
                    if (cloud==2) mirror2Failed = true;
                    if (cloud==3) mirror3Failed = true;
                }
            }
            runOnUiThread(new Runnable() { public void run() { volumeText.setText(""); } });
            if (!result) {
                // Скачать не удалось ни с одного зеркала.
                downloading = false; return -2;
            }
            else {
                // Сообщаем о распаковке.
                runOnUiThread(new Runnable() { public void run() {
                    statusText.setText(getString(R.string.unzipping));
                }  });
                // Если БД уже имеется - удаляем, чтобы заново распаковать
                (new File(destinationFile)).delete(); // вернёт false если файла нет - ну и пусть, главное - удаляется
                result = extractZip(zipFile, params[0]);
                runOnUiThread(new Runnable() { public void run() { volumeText.setText(""); } });
                if (!result) { downloading = false; return -3; }
                else  {
                    if (copyFavFromAssets) try {
                        copyFavDbFromAssets(params[0]);
                    }
                    catch (IOException e) { e.printStackTrace(); downloading = false; return -1; }
                    // Заносим путь к базе в настроечный файл
                    SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    spe.putString("dbpath", params[0]);
                    spe.putBoolean("basewascreated", true);
                    spe.commit();
                    downloading = false;
                    return 0;
                }
            }
        }
        @Override
        protected void onPostExecute(Integer result) {
            if (!result.equals(0)) {
                runOnUiThread(new Runnable() { public void run() {
                    progressBar.setVisibility(ProgressBar.GONE);
                    statusText.setText(getString(R.string.copydberror));
                        volumeText.setText("");
                        installButton.setText(R.string.install);
                        RadioButton rbtncard = (RadioButton) findViewById(R.id.db_download_cardRadioButton);
                        RadioButton rbtnmem = (RadioButton) findViewById(R.id.db_download_memRadioButton);
                        // Радиокнопки доступны только для мест, где достаточно памяти.
                        if (cardDbPath.equals("")) rbtncard.setEnabled(false); else rbtncard.setEnabled(true);
                        if (phoneDbPath.equals("")) rbtnmem.setEnabled(false); else rbtnmem.setEnabled(true);
                        if (cardDbPath.equals("") && phoneDbPath.equals("")) installButton.setEnabled(false);
                        else installButton.setEnabled(true);
                }});
                downloading = false;
            }
            else {
                // Ок, ничего страшного не произошло. Action complete.
                runOnUiThread(new Runnable() { public void run() {
                    progressBar.setVisibility(ProgressBar.GONE);
                    statusText.setText("");
                    volumeText.setText("");
                    installButton.setText(R.string.install);
                }});
                downloading = false;
                // Сбросить в настроечном файле данные об обновлённой версии БД
                MyApp appState;
                appState = ((MyApp) getApplicationContext());
                SharedPreferences.Editor prefE = PreferenceManager.getDefaultSharedPreferences(appState).edit();
                prefE.putInt("updated_dbversion", 0);
                prefE.putInt("updated_dictdbsize", 0);
                prefE.putInt("updated_dictdbzipsize", 0);
                prefE.putInt("updated_imagessize", 0);
                prefE.commit();
                Intent intentDb = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intentDb);
                finish();
            }
        }

        /** Показывает процент выполнения и объем обработанных байтов. */
        protected final void showProgress(Integer... progress) {
            progressBar.setProgress(progress[0]);
            runOnUiThread(new Runnable() { public void run() {
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setGroupingUsed(true);
                String volume = numberFormat.format(downloadedBytes);
                volumeText.setText(volume + " " + getString(R.string.bytes)); }});
        }
    }
}
