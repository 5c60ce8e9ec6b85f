/*
 * Static helpers that create the app's directory and config file and read and write key/value
 * settings in a java.util.Properties file. loadConfig returns one string per requested key, and
 * saveConfig parses a packed string of pairs, merges them into what the file already holds and
 * writes the whole set back.
 */
package com.example.guoweionoff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Tool
{
    public static void CreateConfigFile()
    {
        // Creates an empty file only when it is absent; failures are printed and otherwise
        // ignored, so callers get no signal.
        if (!new File(Constant.defaultconfig).exists())
        {
            try
            {
                new File(Constant.defaultconfig).createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void CreateDefaultFile()
    {
        if (!new File(Constant.defaultDIR).exists())
        {
            try
            {
                // mkdir creates only the last path element and returns false rather than throwing
                // on failure, so the catch sees only unchecked exceptions.
                new File(Constant.defaultDIR).mkdir();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static String[] loadConfig(String[] keys, String config)
    {
        // The result has keys.length entries in key order; a key missing from the file yields "",
        // e.g. keys {"a","b"} against a file holding only a=1 give {"1",""}.
        String[] values = new String[keys.length];
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(config);
            Properties properties = new Properties();
            properties.load(inputStream);
            // The stream is closed here on success and in the catch on an exception.
            for (int i = 0; ; i++)
            {
                if (i >= values.length)
                {
                    inputStream.close();
                    return values;
                }
                values[i] = properties.getProperty(keys[i], "");
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an absent or unreadable file, leaves every value as "".
            for (int j = 0; j < values.length; j++)
                values[j] = "";
            try
            {
                if (inputStream != null)
                    inputStream.close();
            }
            catch (IOException e1)
            {
            }
        }
        return values;
    }

    // content has the form "key!value%key!value..."; entries are merged into the existing file
    public static synchronized void saveConfig(String content, String config)
    {
        // Synchronized on the class so saves within this process don't interleave their
        // read-merge-write cycles; content shorter than three characters cannot hold "k!v" and is
        // ignored.
        if (content.length() < 3)
            return;
        String[] entries = content.split("\\%");
        // A string of only separators such as "%%%" splits to an empty array, since split drops
        // trailing empty strings.
        if (entries.length < 1)
            return;
        Properties properties = new Properties();
        try
        {
            // Existing entries are loaded first so keys not named in content survive; a missing or
            // unreadable file leaves the set empty.
            FileInputStream inputStream = new FileInputStream(config);
            try
            {
                properties.load(inputStream);
            }
            catch (Exception e)
            {
            }
            inputStream.close();
        }
        catch (Exception e)
        {
        }
        FileOutputStream outputStream;
        try
        {
            // Opening this stream truncates the file, which is why loading has to come before it.
            outputStream = new FileOutputStream(config);
        }
        catch (Exception e)
        {
            return;
        }
        for (int i = 0; i < entries.length; i++)
        {
            // "h!8" sets h=8; pieces such as "a!b!c" or "a!" do not split into exactly two parts
            // and are skipped.
            String[] pair = entries[i].split("\\!");
            if (pair.length != 2)
                continue;
            properties.setProperty(pair[0].trim(), pair[1].trim());
        }
        try
        {
            properties.store(outputStream, "");
        }
        catch (IOException e)
        {
        }
        try
        {
            // Forces the written bytes to storage before the stream is closed.
            outputStream.getFD().sync();
            outputStream.close();
        }
        catch (IOException e)
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e1)
            {
            }
        }
    }
}
