package bratera.abdulbasith.viewpager.model;

import bratera.abdulbasith.viewpager.utils.Utils;

import java.util.Calendar;

/**
 * One item of the database: a book (type 0, pdf), an audio (type 1, mp3) or a video (type 2,
 * whose link is the YouTube video id), with the download state its row shows.
 */
public class Oeuvre {

    private String name, author, house, language, link, category, date;
    private int type;
    private long requestId, fileSize, downloadedSize;
    private boolean downloaded, downloading;

    public Oeuvre(String name, String author, String house, String language, String link,
                  int type, String category, String date) {
        this.name = name;
        this.author = author;
        this.house = house;
        this.language = language;
        this.link = link;
        this.type = type;
        this.category = category;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getHouse() {
        return house;
    }

    public String getLanguage() {
        return language;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    /**
     * The date text has the form yyyy-MM-dd'T'HH:mm:ss that Utils.stringToCalendar reads.
     */
    public Calendar getCalendar() {
        return Utils.stringToCalendar(date);
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }
}
