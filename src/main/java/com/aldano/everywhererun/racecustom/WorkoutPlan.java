/*
 * Represents a training plan as an ordered list of Week objects plus descriptive attributes, built
 * from an XML DOM document or restored from an Android parcel. loadFromDocument reads the plan
 * attributes from the root element and turns each week element into a Week. The parcel format
 * writes the attributes, the source Uri, a week count and then each week, and the Parcel
 * constructor must read them back in that order.
 */
package com.aldano.everywhererun.racecustom;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkoutPlan
extends ArrayList<Week>
implements Parcelable
{
    private String name = "";
    private boolean weekly;
    private boolean readOnly;
    private String date;
    private String referencePace = "";
    private String raceTime = "";
    private double distance;
    private String description = "";
    private Uri uri = Uri.EMPTY;

    public WorkoutPlan(Document doc)
    {
        loadFromDocument(doc);
    }

    /**
     * An empty plan keeps the field defaults: empty strings, false flags, zero distance, a null
     * date and Uri.EMPTY.
     */
    public WorkoutPlan()
    {

    }

    private void loadFromDocument(Document doc)
    {
        Element eElement = doc.getDocumentElement();
        // Every week element under the root, in document order.
        NodeList weekNodes = eElement.getElementsByTagName("week");

        String sName = eElement.getAttribute("name");
        name = sName;

        // Boolean.valueOf yields true only for the text true in any letter case, so a missing or
        // misspelled attribute reads as false.
        boolean bWeekly = Boolean.valueOf(eElement.getAttribute("weekly"));
        weekly = bWeekly;

        boolean bReadOnly = Boolean.valueOf(eElement.getAttribute("readonly"));
        readOnly = bReadOnly;

        String sDate = eElement.getAttribute("date");
        date = sDate;

        String sReferencePace = eElement.getAttribute("reference_pace");
        referencePace = sReferencePace;

        String sRaceTime = eElement.getAttribute("race_time");
        raceTime = sRaceTime;

        // A missing distance defaults to 0.0, but a present non-numeric value makes Double.valueOf
        // throw NumberFormatException out of the constructor.
        if (eElement.hasAttribute("distance"))
        {
            double dDistance = Double.valueOf(eElement.getAttribute("distance"));
            distance = dDistance;
        }
        else
        {
            distance = 0.0;
        }

        String sDescription =eElement.getAttribute("description");
        description = sDescription;

        for (int temp = 0; temp < weekNodes.getLength(); temp++)
        {
            Node nNode = weekNodes.item(temp);
            Week week = new Week(nNode);
            this.add(week);
        }
    }

    public String getName()
    {
        return name;
    }

    public boolean isWeekly()
    {
        return weekly;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public String getDate()
    {
        return date;
    }

    public String getReferencePace()
    {
        return referencePace;
    }

    public String getRaceTime()
    {
        return raceTime;
    }

    public double getDistance()
    {
        return distance;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * The Uri is carried through writeToParcel and the Parcel constructor together with the other
     * fields.
     */
    public void setSourceUri(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public final static Parcelable.Creator<WorkoutPlan> CREATOR = new Parcelable.Creator<WorkoutPlan>()
    {
        @Override
        public WorkoutPlan createFromParcel(Parcel in)
        {
            return new WorkoutPlan(in);
        }

        @Override
        public WorkoutPlan[] newArray(int size)
        {
            return new WorkoutPlan[size];
        }
    };

    public WorkoutPlan(Parcel in)
    {
        name = in.readString();

        // The array must have length two to match what writeToParcel wrote, because
        // Parcel.readBooleanArray throws if the stored length differs.
        boolean[] checkboxes = new boolean[2];
        in.readBooleanArray(checkboxes);
        weekly = checkboxes[0];
        readOnly = checkboxes[1];

        date = in.readString();
        referencePace = in.readString();
        raceTime = in.readString();
        distance = in.readDouble();
        description = in.readString();

        // Uri.CREATOR reads exactly what uri.writeToParcel wrote, which keeps the stream aligned
        // for the week count that follows.
        uri = Uri.CREATOR.createFromParcel(in);

        readWeeksFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        int iterWeeks = size();

        out.writeString(name);

        boolean[] checkboxes = new boolean[2];
        checkboxes[0] = weekly;
        checkboxes[1] = readOnly;
        out.writeBooleanArray(checkboxes);

        out.writeString(date);
        out.writeString(referencePace);
        out.writeString(raceTime);
        out.writeDouble(distance);
        out.writeString(description);

        uri.writeToParcel(out, flags);

        // write object weeks
        out.writeInt(iterWeeks);

        for (int iter = 0; iter < iterWeeks; iter++)
        {
            get(iter).writeToParcel(out, flags);
        }
    }

    /**
     * Clears first so only parceled weeks remain, then reads the count and lets each Week restore
     * itself from the bytes that follow.
     */
    private void readWeeksFromParcel(Parcel in)
    {
        clear();

        Week week = null;
        int iterWeeks = 0;

        iterWeeks = in.readInt();

        for (int iter = 0; iter < iterWeeks; iter++)
        {
            week = new Week(in);
            add(week);
        }
    }
}
