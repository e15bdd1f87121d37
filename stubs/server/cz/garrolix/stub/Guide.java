// Stand-in for the IPTV back end (stubs/): the channel line-up and the programme guide computed from it and the clock.
package cz.garrolix.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Each channel repeats its cycle of programme lengths from local midnight; a programme that would
 * run past midnight is cut there. Titles rotate through the channel's list, shifted by one each
 * day, so a request always gives the same programmes for the same time.
 */
final class Guide {
    private Guide() {
    }

    record Title(String name, boolean series, String genre) {
    }

    record Channel(int number, String id, String name, String type, int[] lengths, List<Title> titles,
                   String locked, String lockedMessage, String availability, boolean allowed, boolean timeshift) {
    }

    record Programme(Channel channel, Instant start, Instant end, int titleIndex, int episode) {
        Title title() {
            return channel.titles().get(titleIndex);
        }

        String eventId() {
            return channel.id() + ":" + start.getEpochSecond() / 60;
        }

        String fullTitle() {
            return title().series() ? title().name() + " (" + episode + ")" : title().name();
        }

        /** A number for series-like titles, else null. */
        Long mdbTitleId() {
            return title().series() ? 1000L + channel.number() * 10L + titleIndex : null;
        }
    }

    static List<Channel> defaultChannels() {
        List<Channel> c = new ArrayList<>();
        c.add(new Channel(1, "ct1", "Channel One", "TV", new int[]{30, 60, 90},
                List.of(new Title("Morning News", false, "News"), new Title("The Village Doctor", true, "Drama"),
                        new Title("Evening Film", false, "Film"), new Title("Quiz Night", true, "Entertainment")),
                "NONE", null, "cable", true, true));
        c.add(new Channel(2, "ct2", "Channel Two", "TV", new int[]{60, 30},
                List.of(new Title("Nature Today", true, "Documentary"), new Title("World Travel", true, "Documentary"),
                        new Title("Concert Hall", false, "Music")),
                "NONE", null, "cable", true, true));
        c.add(new Channel(3, "news24", "News 24", "TV", new int[]{30},
                List.of(new Title("News Hour", false, "News"), new Title("Business Report", false, "News"),
                        new Title("Weather", false, "News")),
                "NONE", null, "vodafone", true, true));
        c.add(new Channel(4, "sport", "Sport Plus", "TV", new int[]{90, 60, 30},
                List.of(new Title("Football League", true, "Sport"), new Title("Tennis Open", false, "Sport"),
                        new Title("Sport News", false, "Sport")),
                "NONE", null, "cable", false, true));
        c.add(new Channel(5, "kids", "Kids Club", "TV", new int[]{30, 30, 60},
                List.of(new Title("Little Bears", true, "Kids"), new Title("Space Rangers", true, "Kids"),
                        new Title("Story Time", false, "Kids")),
                "NONE", null, "cable", true, false));
        c.add(new Channel(6, "cinema", "Cinema Night", "TV", new int[]{120, 90},
                List.of(new Title("Late Thriller", false, "Film"), new Title("Crime Stories", true, "Crime"),
                        new Title("Classic Western", false, "Film")),
                "PIN", "Enter the parental PIN to watch this channel", "cable", true, true));
        c.add(new Channel(7, "radio1", "Radio One", "RADIO", new int[]{60},
                List.of(new Title("Morning Show", false, "Music"), new Title("Hit Parade", true, "Music")),
                "NONE", null, "cable", true, true));
        c.add(new Channel(8, "jazz", "Jazz Radio", "RADIO", new int[]{120},
                List.of(new Title("Jazz Classics", false, "Music"), new Title("Blue Notes", true, "Music")),
                "NONE", null, "cable", true, false));
        return c;
    }

    /** The programmes of one local day of a channel. */
    static List<Programme> day(Channel c, LocalDate date, ZoneId zone) {
        List<Programme> out = new ArrayList<>();
        Instant t = date.atStartOfDay(zone).toInstant();
        Instant midnight = date.plusDays(1).atStartOfDay(zone).toInstant();
        int n = c.titles().size();
        for (int slot = 0; t.isBefore(midnight); slot++) {
            Instant end = t.plusSeconds(60L * c.lengths()[slot % c.lengths().length]);
            if (end.isAfter(midnight)) end = midnight;
            int titleIndex = (int) Math.floorMod(slot + date.toEpochDay(), (long) n);
            int episode = 1 + (int) Math.floorMod(date.toEpochDay() * 4 + slot / n, 500L);
            out.add(new Programme(c, t, end, titleIndex, episode));
            t = end;
        }
        return out;
    }

    /** The programmes of a channel that overlap [from, to). */
    static List<Programme> window(Channel c, Instant from, Instant to, ZoneId zone) {
        List<Programme> out = new ArrayList<>();
        LocalDate last = LocalDate.ofInstant(to, zone);
        for (LocalDate d = LocalDate.ofInstant(from, zone); !d.isAfter(last); d = d.plusDays(1)) {
            for (Programme p : day(c, d, zone)) {
                if (p.start().isBefore(to) && p.end().isAfter(from)) out.add(p);
            }
        }
        return out;
    }

    /** The programme an eventId "<channelId>:<epochMinutesOfStart>" names, or null. */
    static Programme byEventId(List<Channel> channels, String eventId, ZoneId zone) {
        int colon = eventId == null ? -1 : eventId.lastIndexOf(':');
        if (colon < 0) return null;
        long minute;
        try {
            minute = Long.parseLong(eventId.substring(colon + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        String channelId = eventId.substring(0, colon);
        Instant start = Instant.ofEpochSecond(minute * 60);
        for (Channel c : channels) {
            if (!c.id().equals(channelId)) continue;
            for (Programme p : day(c, LocalDate.ofInstant(start, zone), zone)) {
                if (p.start().equals(start)) return p;
            }
        }
        return null;
    }

    static String description(Programme p, ZoneId zone) {
        ZonedDateTime start = p.start().atZone(zone);
        return String.format("%s on %s: %s, from %02d:%02d for %d minutes.", p.fullTitle(), p.channel().name(),
                p.title().genre(), start.getHour(), start.getMinute(), (p.end().getEpochSecond() - p.start().getEpochSecond()) / 60);
    }
}
