package com.zenneza.avatarmaker.emojipuzzle.ultis;

public class Constant {
    // Rating prompt texts; MainActivity picks one of the two entries of each at random.
    public static String[] arrTitle = {"Enjoying your emojis?", "Do you like this app?"};
    public static String[] arrContent = {"Tap the stars to rate us. Thank you!", "Your rating helps us make more emojis."};
}
