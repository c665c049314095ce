/*
 * Holds an ordered list of Trait segments together with a name, a free flag and two session ids,
 * and moves that data between XML, code and Android parcels. A workout can be built from a DOM
 * element, where each trait descendant becomes a Trait. It can also be built from a name with an
 * optional seed trait, or by createSplitWorkout, which cuts a distance into equal pieces.
 * Parceling writes the header fields, then a trait count, then each trait, and the Parcel
 * constructor reads them back in that same order.
 */
package com.aldano.everywhererun.racecustom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Workout
extends ArrayList<Trait>
implements Parcelable
{
    private String name;
    private boolean aFreeWorkout = false;
    private long localSessionId;
    private long externalSessionId;

    @Override
    public String toString()
    {
        return "Workout [name = " + name +
               ", isAFreeWorkout = " + aFreeWorkout +
               ", localSessionId = " + localSessionId +
               ", externalSessionId = " + externalSessionId +
               ", traitList = " + super.toString() + "]";
    }

    /**
     * Only an element node is read; any other node type leaves the list empty and the name null.
     * getElementsByTagName returns every descendant named trait in document order, not just direct
     * children, so nested trait elements are added too.
     */
    public Workout(Node traitNode)
    {
        switch (traitNode.getNodeType())
        {
            case Node.ELEMENT_NODE:
                Element elem = (Element) traitNode;

                name = String.valueOf(elem.getAttribute("name"));

                NodeList nodeList = elem.getElementsByTagName("trait");

                for (int indx = 0; indx < nodeList.getLength(); indx++)
                {
                    Node aNode = nodeList.item(indx);
                    this.add(new Trait(aNode));
                }
                break;
        }
    }

    private Workout(String workoutName)
    {
        name = workoutName;
    }

    /**
     * A free workout starts with a single DISTANCE_SPEED trait whose numeric values are all zero;
     * a non-free one starts empty.
     */
    public Workout(String workoutName, boolean isAFreeWorkout)
    {
        this(workoutName);
        aFreeWorkout = isAFreeWorkout;

        if (isAFreeWorkout)
        {
            this.add(new Trait(Trait.TraitType.DISTANCE_SPEED, 0.0, 0.0, 0L));
        }
    }

    public Workout()
    {
        aFreeWorkout = false;
    }

    public void setName(String workoutName)
    {
        name = workoutName;
    }

    public String getName()
    {
        return name;
    }

    public void setFree(boolean freeWorkout)
    {
        aFreeWorkout = freeWorkout;
    }

    public boolean isFree()
    {
        return aFreeWorkout;
    }

    public void setLocalSessionId(long id)
    {
        localSessionId = id;
    }

    public long getLocalSessionId()
    {
        return localSessionId;
    }

    public void setExternalSessionId(long id)
    {
        externalSessionId = id;
    }

    public long getExternalSessionId()
    {
        return externalSessionId;
    }

    /**
     * Adds the getMetric value of every trait in list order; an empty workout gives 0.0.
     */
    public double getTotalDistance()
    {
        Double totalDistance = 0.0;

        for (int i = 0; i < this.size(); i++)
        {
            totalDistance += this.get(i).getMetric();
        }

        return totalDistance;
    }

    /**
     * A non-positive total or split throws a plain Exception, which is rethrown unchecked. The
     * split count truncates, so totalDistance 10.5 with distanceSplit 2.0 gives 5 DISTANCE traits
     * of 2.0, the remaining 0.5 gets no trait, and a closing EXTRA trait with zero values is
     * appended last.
     */
    public static Workout createSplitWorkout(double totalDistance, double distanceSplit)
    {
        try
        {
            if ((totalDistance <= 0.0) || (distanceSplit <= 0.0))
            {
                throw new Exception();
            }

            int totalNumberOfSplits = 0;
            Trait trait = null;

            // Passing false keeps the constructor from adding its seed trait, so the list holds
            // only the splits and the EXTRA trait.
            Workout workout = new Workout("Free Workout", false);
            workout.setLocalSessionId(0);
            workout.setExternalSessionId(0);

            totalNumberOfSplits = (int)(totalDistance / distanceSplit);

            for (int i = 0; i < totalNumberOfSplits; i++)
            {
                trait = new Trait(Trait.TraitType.DISTANCE, distanceSplit, 0.0, 0L);
                trait.setComment("");
                trait.setReadComment(false);
                trait.setLabel(Trait.TraitLabel.RUNNING);
                trait.setLocalActivityId(0);
                trait.setExternalActivityId(0);

                workout.add(trait);
            }

            trait = new Trait(Trait.TraitType.EXTRA, 0.0, 0.0, 0L);
            trait.setComment("");
            trait.setReadComment(false);
            trait.setLabel(Trait.TraitLabel.UNKNOWN);
            trait.setLocalActivityId(0);
            trait.setExternalActivityId(0);
            workout.add(trait);

            return workout;
        }
        catch (Throwable e)
        {
            // passes the exception on without a throws clause
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public final static Parcelable.Creator<Workout> CREATOR = new Parcelable.Creator<Workout>()
    {
        @Override
        public Workout createFromParcel(Parcel in)
        {
            return new Workout(in);
        }

        @Override
        public Workout[] newArray(int size)
        {
            return new Workout[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, free flag as 1 or 0,
     * local id, external id, then the traits.
     */
    public Workout(Parcel in)
    {
        name = in.readString();
        aFreeWorkout = (in.readInt() == 1) ? true : false;
        localSessionId = in.readLong();
        externalSessionId = in.readLong();

        readTraitsFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        int iterTraits = size();

        out.writeString(name);
        out.writeInt(aFreeWorkout == true ? 1 : 0);
        out.writeLong(localSessionId);
        out.writeLong(externalSessionId);

        // write object traits
        out.writeInt(iterTraits);

        for (int iter = 0; iter < iterTraits; iter++)
        {
            get(iter).writeToParcel(out, flags);
        }
    }

    /**
     * Clears first so the list holds only parcel content. The count read here is the one
     * writeToParcel put before the traits, and each Trait consumes its own portion of the parcel.
     */
    private void readTraitsFromParcel(Parcel in)
    {
        clear();

        Trait trait = null;
        int iterTraits = 0;

        iterTraits = in.readInt();

        for (int iter = 0; iter < iterTraits; iter++)
        {
            trait = new Trait(in);
            add(trait);
        }
    }

    /**
     * Generic erasure turns the cast into a no-op, so the original throwable, checked or not,
     * propagates unchanged. The RuntimeException return type only lets callers write throw; the
     * method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
