package io.github.drarano.teletape.data.feed;

interface MessagesGetter {
    /*
    * lastPostDate is last post date of the channel, the date is used to stop getting messages
    * because if currently getting date is less than last post date that means messages that
    * convertes in posts has become redundant*/
    void startGetting(int lastPostDate, int limit);
}
