package fenronor.pd.service.userprofile.attributes;

import fenronor.mobility.internal.ServerAddressesTask;
import fenronor.mobility.internal.PackageWatcher;
import fenronor.mobility.internal.ConfigKeys;
import fenronor.mobility.internal.UserProfileManager;
import fenronor.mobility.internal.ConfigEntry;
import fenronor.mobility.internal.RatedLabel;
import fenronor.mobility.internal.ConfigNode;
import fenronor.mobility.internal.PairedKeyConfigTask;
import fenronor.mobility.internal.ServiceLogger;
import fenronor.mobility.internal.SqlUtils;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userprofile.PropertyProvider;
import fenronor.pd.service.api.userprofile.PropertyType;
import fenronor.pd.service.api.userprofile.UserProperty;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BaseAttribute implements Serializable
{
	private static char[] decodeKey={};     private static long decodeMultiplier=-4809940310452817575L;
// Decodes an encoded string constant from decodeKey
private static String decodeString(int length,int offset,char mask) {char[] result=new char[length];for (int index = 0; index < length; index++) {result[index]=(char)(decodeKey[offset+index]^(index*decodeMultiplier)^mask);} return new String(result);}
	private static final long serialVersionUID = 1L;
	public int version = 1;
	
	private String attributeName;
	private float confidence;
	public HashSet keys;
	public transient ServerAddressesTask providerStore = null;
	public PairedKeyConfigTask attributeStore;
	
	public transient PackageWatcher database = null;

	private boolean accumulate = false;
	
	private Map<String, BaseAttributeStatistics> statisticsByKey;
	private UserProperty currentProperty, aggregateProperty;

	public BaseAttribute(String attributeName, ServerAddressesTask providerStore, PairedKeyConfigTask attributeStore,
			PackageWatcher db, boolean accumulate)
	{
		keys = new HashSet();
		database = db;
		this.attributeStore = attributeStore;
		this.providerStore = providerStore;
		this.attributeName = attributeName;
		this.accumulate = accumulate;
		this.statisticsByKey = new HashMap<String, BaseAttributeStatistics>();
		currentProperty = null;
		aggregateProperty = null;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{	
		out.writeObject(keys);
		out.writeObject(this.attributeName);
		out.writeFloat(this.confidence);
		out.writeBoolean(this.accumulate);
		out.writeObject(this.statisticsByKey);
		out.writeInt(this.version);
		out.writeObject(this.currentProperty);
		out.writeObject(this.aggregateProperty);
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		this.keys = (HashSet)in.readObject();
		this.attributeName = (String)in.readObject();
		this.confidence = in.readFloat();
		this.accumulate = in.readBoolean();
		this.statisticsByKey = (Map)in.readObject();
		this.version = in.readInt();
		this.currentProperty = (UserProperty)in.readObject();
		this.aggregateProperty = (UserProperty)in.readObject();
		
	}
	
	public UserProperty resolve(Object... args)
	{
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString( 7, 0,(char)           0).intern(), decodeString( 11, 7,(char)           0).intern() + this.attributeName, decodeString( 7, 18,(char)       57378).intern() + args[0]);
		if (args[0].equals(decodeString( 3, 25,(char)       35935).intern()))
		{
			return loadFromDatabase((Set) args[1]);
		}
		else if (args[0].equals(decodeString( 3, 28,(char)           0).intern()))
		{
			POI locationInfo = (POI) args[1];
			long startTime = (Long) args[2];
			long duration = (Long) args[3];
			return resolveForPoi(locationInfo, startTime, duration);
		}
		return null;
	}
	
	private UserProperty resolveForPoi(POI locationInfo, long timestamp, long duration)
	{
		String keyStr = UserProfileManager.poiKey(locationInfo);
		ConfigNode treeNode = (ConfigNode) this.attributeStore.lookup(keyStr, this.attributeName);
		if (treeNode != null)
		{
			if (treeNode.level <= duration / (60 * 1000))
			{
				String poiKey = UserProfileManager.poiKey(locationInfo);
				if (!statisticsByKey.containsKey(poiKey))
				{
					statisticsByKey.put(poiKey, new BaseAttributeStatistics(System.currentTimeMillis()));
				}
				BaseAttributeStatistics stats = statisticsByKey.get(poiKey);
				
				while (timestamp > stats.weeks.getLast().startTime + 7 * 24 * 3600 * 1000) 
				{
					stats.startWeek(stats.weeks.getLast().startTime + (24 * 3600 * 1000) + (7 * 24 * 3600 * 1000));
				}

				Date d1 = new Date();
				Date d2 = new Date();
				d1.setTime(timestamp);
				d2.setTime(timestamp + duration);
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				c1.setTime(d1);
				c2.setTime(d2);
				int dayOfWeekTime1 = (c1.get(Calendar.DAY_OF_WEEK) - 1);
				int dayOfWeekTime2 = (c2.get(Calendar.DAY_OF_WEEK) - 1);
				
				if (dayOfWeekTime1 == dayOfWeekTime2)
				{
					stats.addDuration(duration, stats.weeks.getLast(), dayOfWeekTime1);
				}
				else
				{
					// The visit crosses midnight: split its duration between the two days
					c2.set(Calendar.HOUR_OF_DAY, 0);
					c2.set(Calendar.MINUTE, 0);
					c2.set(Calendar.SECOND, 0);
					c2.set(Calendar.MILLISECOND, 0);
					long remainderDuration = (timestamp + duration) - c2.getTimeInMillis();
					long firstHalfTime = duration - remainderDuration;
					long secondHalfTime = timestamp + firstHalfTime + 1;
					if (dayOfWeekTime1 < dayOfWeekTime2)
					{
						stats.addDuration(firstHalfTime, stats.weeks.getLast(), dayOfWeekTime1);
						Week w = stats.weeks.getLast();
						int initialSize = stats.activeDayCount;
						boolean newActiveDay = w.days[dayOfWeekTime2].total == 0;
						w.sampleCount += newActiveDay ? 1 : 0;
						stats.activeDayCount = initialSize + (newActiveDay ? 1 : 0);
						double initialTime = stats.totalTime;
						Day day = w.days[dayOfWeekTime2];
						double addedTime = BaseAttributeStatistics.toTimeUnits(remainderDuration);
						day.total += addedTime;
						w.total += addedTime;
						stats.totalTime = initialTime + addedTime;
					}
					else
					{
						stats.addDuration(firstHalfTime, stats.weeks.getLast(), dayOfWeekTime1);
						stats.startWeek(secondHalfTime);
						stats.addDuration(remainderDuration, stats.weeks.getLast(), 0);
						stats.visitCount--;
					}
				}
				
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(16, 51, (char)0).intern(), statisticsByKey.get(poiKey).toString());
				UserProperty currentProperty = createProperty(keyStr, treeNode);
				aggregateProperty = mergeProperties(aggregateProperty, currentProperty);
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(16, 31, (char)0).intern(), decodeString(11, 7, (char)0).intern() + this.attributeName, this.currentProperty == null ? decodeString(4, 47, (char)56050).intern() : this.currentProperty.toString());
				if (aggregateProperty != null)
				{
					return mergeProperties(this.currentProperty, aggregateProperty);
				}
			}
		}
		return null;
	}

	// Returns the property with a positive confidence; when both have one,
	// the stronger one is copied and takes over the other's types and providers.
	private static UserProperty mergeProperties(UserProperty one, UserProperty two)
	{
		if ((one == null || one.getConfidence() == 0.0f) && (two == null || two.getConfidence() == 0.0f))
		{
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(15, 67, (char)61251).intern(), decodeString( 9, 82, (char)49846).intern(), decodeString( 4, 91, (char)54847).intern());
			return null;
		}
		if ((one == null || one.getConfidence() == 0.0f) && (two != null && two.getConfidence() > 0.0f))
		{
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(15, 67, (char)61251).intern(), decodeString( 9, 82, (char)49846).intern(), two.toString());
			return two;
		}
		if (one != null && one.getConfidence() > 0.0f && (two == null || two.getConfidence() == 0.0f))
		{
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(15, 67, (char)61251).intern(), decodeString( 9, 82, (char)49846).intern(), one.toString());
			return one;
		}

		UserProperty merged;
		if (one.getConfidence() > two.getConfidence())
		{
			merged = one.deepCopy();
			merged.updateTypes(two.getPropertyTypes());
			merged.updateProviders(two.getPropertyProviders());
		}
		else
		{
			merged = two.deepCopy();
			merged.updateTypes(one.getPropertyTypes());
			merged.updateProviders(one.getPropertyProviders());
		}
		
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(15, 67, (char)61251).intern(), decodeString(19, 95,(char)           0).intern(), merged.toString());
		return merged;
	}

	private UserProperty createProperty(String poi, ConfigNode treeNode)
	{
		ArrayList<PropertyType> types = new ArrayList<PropertyType>();
		ArrayList<PropertyProvider> providers = new ArrayList<PropertyProvider>();
		for (ConfigNode day : treeNode.children)
		{
			if (statisticsByKey.get(poi).matches(day))
			{
				types.add(new PropertyType(null, null, day.name, day.weight));
			}
		}
		if (!types.isEmpty())
		{
			return new UserProperty(treeNode.name, treeNode.weight, types, providers);
		}
		return null;
	}
	
	/**
	 * Updates the tracked keys from the package database for the given keys,
	 * re-aggregates the current property and merges it with the statistics-based one.
	 */
	private UserProperty loadFromDatabase(Set<String> keys)
	{
		Cursor cursor;
		ConfigKeys row = new ConfigKeys();
		cursor = database.enabled ? database.packageTracker.queryByIds(ConfigKeys.nameAndStatusColumns, SqlUtils.hashCodes(new ArrayList<String>(keys))) : null;
		while (cursor != null && cursor.moveToNext())
		{
			row.packageName = cursor.getString(0);
			row.status = cursor.getString(1);
			if (!TextUtils.isEmpty(row.status)) 
			{
				if (row.status.equalsIgnoreCase(decodeString( 9, 114,(char)           0).intern())) 
				{
					this.keys.add(row.packageName);
				}
				else if (row.status.equalsIgnoreCase(decodeString( 11, 123,(char)           0).intern())) 
				{
					if (this.keys.contains(row.packageName))
					{
						this.keys.remove(row.packageName);
					}
				}
			}
			else
			{
				this.keys.add(row.packageName);
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		currentProperty = aggregateFromDatabase();
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_PROFILE, decodeString(24, 134,(char)           0).intern(), decodeString( 11, 7,(char)           0).intern() + this.attributeName, this.currentProperty != null ?this.currentProperty.toString() : decodeString( 2, 158,(char)       13235).intern());
		return mergeProperties(currentProperty, aggregateProperty);
	}

	private UserProperty aggregateFromDatabase()
	{
		Cursor cursor;
		ConfigKeys row = new ConfigKeys();
		float confidence = 0;
		HashMap<String, PropertyType> typeByName = new HashMap<String, PropertyType>();
		Map<String, PropertyProvider> providerByName = new HashMap<String, PropertyProvider>();
		ArrayList<String> keysToReject = new ArrayList<String>();
		cursor = database.enabled ? database.packageTracker.queryByIds(ConfigKeys.nameAndStatusColumns, SqlUtils.hashCodes(new ArrayList<String>(keys))) : null;
		
		while (cursor != null && cursor.moveToNext())
		{
			row.packageName = cursor.getString(0);
			row.status = cursor.getString(1);
			if (TextUtils.isEmpty(row.status) || row.status.equalsIgnoreCase(decodeString( 11, 123,(char)           0).intern()))
				continue;
			
			ConfigEntry treeNode = (ConfigEntry) this.providerStore.lookup(row.packageName, this.attributeName);
			if (treeNode != null)
			{
				if (treeNode.weight > confidence )
				{
					confidence = treeNode.weight;
				}
				for (int i = 0; i < treeNode.rules.size(); i++)
				{
					String ruleName = treeNode.rules.get(i).name;
					if (!typeByName.containsKey(ruleName))
					{
						typeByName.put(ruleName, newPropertyType(treeNode.rules.get(i)));
					}
					else
					{
						if (typeByName.get(ruleName).getConfidence() < treeNode.rules.get(i).score)
						{
							typeByName.get(ruleName).setConfidence(treeNode.rules.get(i).score);
						}

						if (!ruleName.equalsIgnoreCase(decodeString( 7, 160,(char)           0).intern()))
						{
							PropertyProvider provider = newProvider(treeNode.rules.get(i));
							if (provider != null)
							{
								typeByName.get(ruleName).addProvider(provider);
							}
						}
					}
				}

				String providerName = treeNode.description;
				if (!TextUtils.isEmpty(providerName))
				{
					if (!providerByName.containsKey(providerName))
					{
						providerByName.put(providerName, newProviderFromEntry(treeNode));
					}
					else
					{
						if (providerByName.get(providerName).getConfidence() < treeNode.weight) 
							providerByName.get(providerName).setConfidence(treeNode.weight);						
					}
				}
			}
			else
			{
				keysToReject.add(row.packageName);
			}
		}
		
		if (cursor != null)
			cursor.close();
		
		if (!keysToReject.isEmpty())
			this.keys.removeAll(keysToReject);

		this.confidence = confidence;
		Map<String,PropertyType> bestTypes = this.accumulate ? typeByName : pickBestType(typeByName);

		if (this.accumulate == false  && bestTypes.size() == 0) confidence = 0;		
		
		return new UserProperty(attributeName, confidence,  new ArrayList<PropertyType>(bestTypes.values()), new ArrayList<PropertyProvider>(providerByName.values()) );
	}

	private static HashMap pickBestType(HashMap<String, PropertyType> typeByName)
	{
		PropertyType best = null;
		float bestScore = 0;

		for (PropertyType t : typeByName.values())
		{
			if (t.getConfidence() > bestScore)
			{
				bestScore = t.getConfidence();
				best = t;
			}
			else if(t.getConfidence() == bestScore)
			{
				best = null;
			}
		}
		HashMap<String,PropertyType> filteredTypes = new HashMap<String,PropertyType>();
		if (best != null)
			filteredTypes.put(best.getName(), best);		
		return filteredTypes;
	}
	
	public UserProperty getProperty()
	{
		if (currentProperty == null) 
		{ 
			currentProperty = aggregateFromDatabase();
		}
		
		if (aggregateProperty == null)
		{
			mergeStatistics();
		}
		
		return mergeProperties(currentProperty, aggregateProperty);
	}
	
	public final void mergeStatistics()
	{
		if (statisticsByKey != null && !statisticsByKey.isEmpty())
		{
			for (Map.Entry<String,BaseAttributeStatistics> e : statisticsByKey.entrySet())
			{
				ConfigNode node = (ConfigNode) this.attributeStore.lookup(e.getKey(), this.attributeName);
				UserProperty currentProperty = createProperty(e.getKey(), node);
				aggregateProperty = mergeProperties(aggregateProperty, currentProperty);
			}
		}
	}

	private static PropertyProvider newProvider(RatedLabel label)
	{
		PropertyProvider provider = null;
	    
		if (!TextUtils.isEmpty(label.value))
		{
			provider = new PropertyProvider(new ArrayList<PropertyType>(), label.value, label.score);
		}
	    
	    return provider;
	}
	
	private static PropertyProvider newProviderFromEntry(ConfigEntry entry)
	{
		PropertyProvider provider = null;
	    
		if(!TextUtils.isEmpty(entry.description))
		{
			provider = new PropertyProvider(new ArrayList<PropertyType>(), entry.description, entry.weight);
		}
	    
	    return provider;
	}

	private static PropertyType newPropertyType(RatedLabel label){
	    ArrayList<PropertyProvider> newProviders = new ArrayList<PropertyProvider>();
	    PropertyProvider newProvider = newProvider(label);
	    if (newProvider != null) {
	      newProviders.add(newProvider);
	    }
	    
	    
	    return new PropertyType(newProviders, null, label.name, label.score);
	}
}
