/*
 * Runs player vanishing as a Bukkit plugin. The vanish command toggles players through setVanished
 * and unVanish, which hide or show them, switch flight, night vision, particles and the action
 * bar, and notify the staff-chat hook when it exists. Event handlers check vanishedPlayers and
 * cancel what a vanished player may not do, asking canInteract. That method prefers per-player
 * grants in allowedToInteract over permission nodes, while itemPickupToggle gives a separate
 * pickup switch. Vanish state and grants end when a player quits, because onPlayerQuit calls
 * unVanish.
 */
package com.elletro.firevanish;

import com.elletro.fireutils.FireUtilities;
import com.elletro.fireutils.actionbar.ActionBar;
import com.elletro.fireutils.classes.ReflectionUtils;
import com.elletro.fireutils.classes.Utils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class FireVanish extends JavaPlugin implements Listener {
	
	/**
	 * A concurrent key set, so the asynchronous action bar task can iterate it while commands and
	 * events add and remove entries on the main thread.
	 */
	private Set<UUID> vanishedPlayers = ConcurrentHashMap.newKeySet();
	/**
	 * Players whose item pickup and dropping are allowed even when canInteract denies ITEM.
	 * setVanished fills it for holders of the item node, /toggleitempickup flips it, and unVanish
	 * clears it.
	 */
	private HashSet<UUID> itemPickupToggle = new HashSet<>();
	/**
	 * Grant lists set by /vanish allowinteract. Once a player has an entry, canInteract reads only
	 * that list and ignores permission nodes; unVanish removes the entry.
	 */
	private HashMap<UUID, ArrayList<InteractPerms>> allowedToInteract = new HashMap<>();
	/**
	 * Both bars are built in onEnable: vanishBar from the colour-translated config text, and
	 * emptyBar as blank text that unVanish sends to replace the vanish bar.
	 */
	public ActionBar vanishBar = null;
	protected ActionBar emptyBar = null;

	/**
	 * Stays null unless the staff-chat client plugin is enabled at startup, and each use checks
	 * for null.
	 */
	private FSCHook fscHook = null;
	
	@Override
	public void onEnable() {
		// Writes the bundled config if none exists, before actionbartext and the message keys are
		// read.
		saveDefaultConfig();
		FireUtilities.addPlugin(this);
		getServer().getPluginManager().registerEvents(this, this);
		String vanishBarText = ChatColor.translateAlternateColorCodes('&', getConfig().getString("actionbartext"));
		vanishBar = new ActionBar(vanishBarText);
		emptyBar = new ActionBar("");
		// Hides each vanished player from each online player lacking the view node, the same rule
		// setVanished and onPlayerJoin apply.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			for (UUID u : vanishedPlayers) {
				Player v = Bukkit.getServer().getPlayer(u);
				if (v != null) {
					if (!p.hasPermission(Perms.VANISH_VIEW_OTHER)) {
						p.hidePlayer(this, v);
					}
				}
			}
		}
		
		// Re-sends the vanish bar every 20 ticks, after a first delay of 20 ticks, to each
		// vanished player who is online; offline UUIDs give null and are skipped.
		new BukkitRunnable() {
			@Override
			public void run() {
				for (UUID u : vanishedPlayers) {
					Player vanished = Bukkit.getServer().getPlayer(u);
					if (vanished != null) {
						vanishBar.send(vanished);
					}
				}
			}
		}.runTaskTimerAsynchronously(this, 20, 20);
		
		// The hook is only made when the client plugin is already enabled, so its constructor's
		// lookup and cast find that plugin.
		if (Bukkit.getPluginManager().isPluginEnabled("FirecraftStaffChatServerClient")) {
			this.fscHook = new FSCHook();
		}
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) {
		if (cmd.getName().equalsIgnoreCase("vanish")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage(Utils.color(getConfig().getString("messages.playeronly")));
				return true;
			}
			
			Player player = (Player) sender;
			
			if (!player.hasPermission(Perms.VANISH_COMMAND)) {
				player.sendMessage(Utils.color(getConfig().getString("messages.nopermission")));
				return true;
			}
			
			// With no arguments the sender toggles their own vanish state.
			if (args.length == 0) {
				if (!vanishedPlayers.contains(player.getUniqueId())) {
					setVanished(player);
					player.sendMessage(Utils.color(getConfig().getString("messages.vanishtoggleon")));
				} else {
					unVanish(player);
					player.sendMessage(Utils.color(getConfig().getString("messages.vanishtoggleoff")));
					return true;
				}
			} else if (args.length == 1) {
				if (!player.hasPermission(Perms.VANISH_COMMAND_OTHERS)) {
					player.sendMessage(Utils.color(getConfig().getString("messages.nopermission")));
					return true;
				}
				
				Player target = Bukkit.getPlayer(args[0]);
				if (target == null) {
					player.sendMessage("§cThe name you provided is not valid, or they are offline.");
					return true;
				}
				
				// Players holding the prevent node cannot be toggled by anyone else, whatever the
				// sender's permissions.
				if (target.hasPermission(Perms.VANISH_COMMAND_OTHERS_PREVENT)) {
					player.sendMessage("§cYou cannot toggle vanish for that player.");
					return true;
				}
				
				if (!vanishedPlayers.contains(target.getUniqueId())) {
					setVanished(target);
					player.sendMessage("§aYou have toggled vanish on for §b" + target.getName() + "§a. Please note that they may not have permissions to interact.");
					target.sendMessage("§aYou have been put in vanish by §b" + player.getName());
					return true;
				} else {
					unVanish(target);
					player.sendMessage("§aYou have toggled vanish off for §b" + target.getName() + "§a.");
					target.sendMessage("§aYou have been taken out of vanish by §b" + player.getName());
					return true;
				}
			} else if (args.length > 1) {
				if (Utils.checkArguments(args, 0, new String[] {"status", "s"})) {
					if (!player.hasPermission(Perms.VANISH_VIEW_STATUS)) {
						player.sendMessage(Utils.color(getConfig().getString("messages.nopermission")));
						return true;
					}
					
					Player target = Bukkit.getPlayer(args[1]);
					if (target == null) {
						player.sendMessage("§cThat name is not valid, or they are not online.");
						return true;
					}
					
					if (vanishedPlayers.contains(target.getUniqueId())) {
						player.sendMessage("§b" + target.getName() + " §ais currently vanished.");
						return true;
					} else {
						player.sendMessage("§b" + target.getName() + " §ais not currently vanished.");
						return true;
					}
				} else if (Utils.checkArguments(args, 0, new String[] {"allowinteract", "ai"})) {
					if (!player.hasPermission(Perms.VANISH_COMMAND_OTHERS)) {
						player.sendMessage(Utils.color(getConfig().getString("messages.nopermission")));
						return true;
					}
				
					// Needs name and kind, for example /vanish ai Steve item_use, which
					// upper-cases to ITEM_USE for valueOf.
					if (args.length > 2) {
						Player target = Bukkit.getPlayer(args[1]);
						if (target == null) {
							player.sendMessage("§cThat name is not valid, or they are not online.");
							return true;
						}
						
						InteractPerms permission = null;
						try {
							permission = InteractPerms.valueOf(args[2].toUpperCase());
						} catch (Exception e) {
							player.sendMessage("§cThat is not a valid interact permission. Valid perms are: inventory, item, block and entity");
							return true;
						}
						
						// Reuses the stored list when there is one, so changes go to the same
						// object the map already holds.
						ArrayList<InteractPerms> currentPerms = allowedToInteract.containsKey(target.getUniqueId()) ? allowedToInteract.get(target.getUniqueId()) : new ArrayList<>();
						
						// The same command twice grants and then revokes. A revoke can leave an
						// empty list in the map, and canInteract then denies every kind to that
						// player.
						if (!currentPerms.contains(permission)) {
							currentPerms.add(permission);
							player.sendMessage("§aYou have given the permission §b" + permission + " §ato §b" + target.getName() + " §awhile they are vanished");
						} else {
							currentPerms.remove(permission);
							player.sendMessage("§aYou have removed the permission §b" + permission + " §afrom §b" + target.getName() + " §awhile they are vanished");
						}
						
						// Needed for a newly created list; for an existing one it stores the same
						// object again.
						allowedToInteract.put(target.getUniqueId(), currentPerms);
						return true;
					} else {
						player.sendMessage("§cYou did not provide enough arguments.");
						return true;
					}
				}
			} else {
				player.sendMessage("§cUsage: /vanish [name|status] [name]");
				return true;
			}
		} else if (cmd.getName().equalsIgnoreCase("toggleitempickup")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage(Utils.color(getConfig().getString("messages.playeronly")));
				return true;
			}
			
			Player player = (Player) sender;
			
			if (!player.hasPermission(Perms.VANISH_INTERACT_ITEM)) {
				player.sendMessage(Utils.color(getConfig().getString("messages.nopermitempickup")));
				return true;
			}
			
			if (!vanishedPlayers.contains(player.getUniqueId())) {
				player.sendMessage(Utils.color(getConfig().getString("messages.notinvanishitem")));
				return true;
			}
			
			// Flips the pickup switch; only vanished holders of the item node get here.
			if (!itemPickupToggle.contains(player.getUniqueId())) {
				player.sendMessage(Utils.color(getConfig().getString("messages.toggleipon")));
				itemPickupToggle.add(player.getUniqueId());
				return true;
			} else {
				player.sendMessage(Utils.color(getConfig().getString("messages.toggleipoff")));
				itemPickupToggle.remove(player.getUniqueId());
				return true;
			}
		}
		
		return true;
	}
	
	/**
	 * Hides the player only from those lacking the view node, so staff who hold it still see them.
	 * The player is added to vanishedPlayers after the effects, and calling it again for an
	 * already vanished player, as onPlayerJoin does, repeats the effects.
	 */
	private void setVanished(Player player) {
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (!p.hasPermission(Perms.VANISH_VIEW_OTHER)) {
				p.hidePlayer(this, player);
			}
		}
		if (player.hasPermission(Perms.VANISH_FLY)) {
			player.setAllowFlight(true);
		}
		if (player.hasPermission(Perms.VANISH_PARTICLE)) {
			try {
				// Builds a world-particles packet by reflection on server-internal classes
				// resolved by name through ReflectionUtils, so it only works where those classes
				// and this constructor exist.
				Class<?> packetPlayOutWorldParticles = ReflectionUtils.getNMSClass("PacketPlayOutWorldParticles");
				Constructor<?> packetConstructor = packetPlayOutWorldParticles.getConstructor(
					ReflectionUtils.getNMSClass("EnumParticle"),
					boolean.class,
					float.class,
					float.class,
					float.class,
					float.class,
					float.class,
					float.class,
					float.class,
					int.class,
					int[].class
				);
				Object particleEnum = ReflectionUtils.getNMSClass("EnumParticle").getField("SMOKE_LARGE").get(null);
				// Arguments are particle type, long-distance flag, the player's x, y and z,
				// spreads of 1, 2 and 1, speed 1, 15 particles and no extra data.
				Object particlePacket = packetConstructor.newInstance(
					particleEnum,
					true,
					(float) player.getLocation().getX(),
					(float) player.getLocation().getY(),
					(float) player.getLocation().getZ(),
					1,
					2,
					1,
					1,
					15,
					null
				);
				
				for (Player online : Bukkit.getOnlinePlayers()) {
					// Reaches each online player's connection through getHandle and
					// playerConnection, then calls sendPacket with the Packet class as the
					// parameter type.
					Object handle = online.getClass().getMethod("getHandle").invoke(online);
					Object playerConnection = handle.getClass().getField("playerConnection").get(handle);
					playerConnection.getClass().getMethod("sendPacket", ReflectionUtils.getNMSClass("Packet")).invoke(playerConnection, particlePacket);
				}
				
			} catch (Exception e) {
				// Any reflection failure is printed, and the rest of vanishing still runs.
				e.printStackTrace();
			}
		}
		// Lasts Integer.MAX_VALUE ticks, which stays in force until unVanish removes it; amplifier
		// 1 is level II, and ambient and particles are off.
		player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 1, false, false));
		vanishedPlayers.add(player.getUniqueId());
		// Holders of the item node start with pickup allowed; /toggleitempickup can turn it off.
		if (player.hasPermission(Perms.VANISH_INTERACT_ITEM)) {
			itemPickupToggle.add(player.getUniqueId());
		}
		vanishBar.send(player);
		
		if (fscHook != null) {
			// Sends "vanish" and the player's name as one line, for example "vanish Steve".
			fscHook.send("vanish " + player.getName());
		}
	}
	
	private void unVanish(Player player) {
		// Does nothing for players not in vanishedPlayers, so onPlayerQuit can call it for every
		// quitting player.
		if (!vanishedPlayers.contains(player.getUniqueId())) {
			return;
		} else {
			for (Player p : Bukkit.getOnlinePlayers()) {
				// Shows the player to every online player, including those who could already see
				// them through the view node.
				p.showPlayer(this, player);
			}
			if (player.hasPermission(Perms.VANISH_FLY)) {
				// Flight is only taken away outside creative and spectator, where the game mode
				// itself allows flight.
				if (!player.getGameMode().equals(GameMode.CREATIVE) && !player.getGameMode().equals(GameMode.SPECTATOR)) {
					player.setAllowFlight(false);
				}
			}
			
			if (player.hasPermission(Perms.VANISH_PARTICLE)) {
				try {
					Class<?> packetPlayOutWorldParticles = ReflectionUtils.getNMSClass("PacketPlayOutWorldParticles");
					Constructor<?> packetConstructor = packetPlayOutWorldParticles.getConstructor(
						ReflectionUtils.getNMSClass("EnumParticle"),
						boolean.class,
						float.class,
						float.class,
						float.class,
						float.class,
						float.class,
						float.class,
						float.class,
						int.class,
						int[].class
					);
					// Same packet as in setVanished, but with the FLAME particle instead of
					// SMOKE_LARGE.
					Object particleEnum = ReflectionUtils.getNMSClass("EnumParticle").getField("FLAME").get(null);
					Object particlePacket = packetConstructor.newInstance(
						particleEnum,
						true,
						(float) player.getLocation().getX(),
						(float) player.getLocation().getY(),
						(float) player.getLocation().getZ(),
						1,
						2,
						1,
						1,
						15,
						null
					);
					
					for (Player online : Bukkit.getOnlinePlayers()) {
						Object handle = online.getClass().getMethod("getHandle").invoke(online);
						Object playerConnection = handle.getClass().getField("playerConnection").get(handle);
						playerConnection.getClass().getMethod("sendPacket", ReflectionUtils.getNMSClass("Packet")).invoke(playerConnection, particlePacket);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Removes every piece of vanish state, so a later setVanished starts from permission
			// defaults with no grant list.
			player.removePotionEffect(PotionEffectType.NIGHT_VISION);
			vanishedPlayers.remove(player.getUniqueId());
			itemPickupToggle.remove(player.getUniqueId());
			allowedToInteract.remove(player.getUniqueId());
			emptyBar.send(player);
			
			if (fscHook != null) {
				// Sends "unvanish" and the name, mirroring the message sent by setVanished.
				fscHook.send("unvanish " + player.getName());
			}
		}
	}
	
    /**
     * A grant list, when present, decides alone. For example, a player holding the block node who
     * was granted only ITEM gets false for BLOCK. With no list, each kind maps to its own node,
     * and ITEM_USE maps to the bucket node.
     */
    public boolean canInteract(InteractPerms perm, Player player) {
    	if (allowedToInteract.containsKey(player.getUniqueId())) {
    		ArrayList<InteractPerms> perms = allowedToInteract.get(player.getUniqueId());
    		return perms.contains(perm);
    	} else {
    		switch (perm) {
				case BLOCK:
					return (player.hasPermission(Perms.VANISH_INTERACT_BLOCK));
				case ENTITY:
					return (player.hasPermission(Perms.VANISH_INTERACT_ENTITY));
				case INVENTORY:
					return (player.hasPermission(Perms.VANISH_INTERACT_INVENTORY));
				case ITEM:
					return (player.hasPermission(Perms.VANISH_INTERACT_ITEM));
				case ITEM_USE:
					return (player.hasPermission(Perms.VANISH_INTERACT_ITEM_USE));
				default:
					return false;
    		}
    	}
    }
    
    /**
     * Lets other code check vanish state by UUID without touching the set.
     */
    public boolean isVanished(UUID uuid) {
    	return vanishedPlayers.contains(uuid);
    }
    
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		if (vanishedPlayers.contains(player.getUniqueId())) {
			setVanished(player);
		}
		if (!player.hasPermission(Perms.VANISH_VIEW_OTHER)) {
			for (UUID u : vanishedPlayers) {
				Player v = Bukkit.getServer().getPlayer(u);
				if (v != null) {
					player.hidePlayer(this, v);
				}
			}
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		Player player = e.getPlayer();
		unVanish(player);
	}
    
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else if (e.getBlock() == null && e.getBlock().getType().equals(Material.AIR)) {
			return;
		} else {
			if (!canInteract(InteractPerms.BLOCK, player)) {
				player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.blockbreak")));
				e.setCancelled(true);
				return;
			}
		}
    }
    
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else if (e.getBlock() == null && e.getBlock().getType().equals(Material.AIR)) {
			return;
		} else {
			if (!canInteract(InteractPerms.BLOCK, player)) {
				player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.blockbreak")));
				e.setCancelled(true);
				return;
			}
		}
    }
    
   
    @EventHandler
    public void onItemPickup(EntityPickupItemEvent e) {
    	if (e.getEntity() instanceof Player) {
    		Player player = (Player) e.getEntity();
    		if (!vanishedPlayers.contains(player.getUniqueId())) {
        		return;
        	} else {
        		if (!canInteract(InteractPerms.ITEM, player) && !itemPickupToggle.contains(player.getUniqueId())) {
        			e.setCancelled(true);
					return;
        		}
        	}
    	}
    }
    
    @EventHandler
    public void onPlayerOpenInventory(InventoryOpenEvent e) {
    	Player player = (Player) e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else {
    		if (!canInteract(InteractPerms.INVENTORY, player)) {
    			player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.inventory")));
    			e.setCancelled(true);
    			return;
    		}
    	}
    }
    
    @EventHandler
    public void onEntityDamageEntity(EntityDamageByEntityEvent e) {
    	if (e.getEntity() instanceof Player) {
    		Player player = (Player) e.getEntity();
    		if (vanishedPlayers.contains(player.getUniqueId())) {
    			e.setCancelled(true);
    		}
    	}
    	
    	if (e.getDamager() instanceof Player) {
    		Player player = (Player) e.getDamager();
    		if (!vanishedPlayers.contains(player.getUniqueId())) {
        		return;
        	} else {
        		if (!canInteract(InteractPerms.ENTITY, player)) {
        			player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.entitydamage")));
        			e.setCancelled(true); 
        			return;
        		}
    		}
    	}
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else {
    		if (!player.hasPermission(Perms.VANISH_CHAT_OVERRIDE)) {
    			player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.chat")));
    			e.setCancelled(true);
    			return;
    		}
    	}
    }
    
    @EventHandler
    public void onPlayerBucketFill(PlayerBucketFillEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else {
    		if (!canInteract(InteractPerms.ITEM_USE, player)) {
    			player.sendMessage("§cYou do not have permission to use items while vanished.");
    			e.setCancelled(true);
    			return;
    		}
    	}
    }
    
    @EventHandler
    public void onPlayerBucketEmpty(PlayerBucketEmptyEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else {
    		if (!canInteract(InteractPerms.ITEM_USE, player)) {
    			player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.buckets")));
    			e.setCancelled(true);
    			return;
    		}
    	}
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else if (canInteract(InteractPerms.ITEM, player)) {
    		return;
    	} else {
    		if (!itemPickupToggle.contains(player.getUniqueId())) {
    			player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.pickup")));
    			e.setCancelled(true);
    			return;
    		}
    	}
    }
    
    @EventHandler
    public void onPlayerEntityInteract(PlayerInteractEntityEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else {
    		if (!canInteract(InteractPerms.ENTITY, player)) {
				player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.entityinteract")));
				e.setCancelled(true);
				return;
			}
    	}
    }
    
    @EventHandler
    public void onPlayerEntityShear(PlayerShearEntityEvent e) {
    	Player player = e.getPlayer();
    	if (!vanishedPlayers.contains(player.getUniqueId())) {
    		return;
    	} else {
    		if (!canInteract(InteractPerms.ENTITY, player)) {
				player.sendMessage(Utils.color(getConfig().getString("messages.vanishnoperm.entityinteract")));
				e.setCancelled(true);
				return;
			}
    	}
    }
}
