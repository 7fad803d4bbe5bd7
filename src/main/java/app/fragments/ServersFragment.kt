/*
 * Shows a list of servers loaded from the app database, with an automatic entry at the top, and
 * handles picking one. When the view is created, the servers are queried on the IO dispatcher and
 * then put into the adapter on the main thread. If the VPN is not connected, those servers are
 * also pinged in the background. Picking a row saves its id in preferences and passes a bundle
 * holding the server to the host activity.
 */
package app.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import com.unblock.proxy.turbo.vpn.master.databinding.FragmentServersBinding
import com.unblock.proxy.turbo.vpn.master.activities.MainActivity
import ui.base.BaseFragment
import servers.ServersAdapter
import app.vpn.VpnStatus
import app.utils.AppPrefs
import app.logging.AppLogger
import app.callbacks.FragmentResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import androidx.activity.result.contract.ActivityResultContracts

class ServersFragment : BaseFragment<MainActivity, FragmentServersBinding>() {

    private val tag = "ServersFragment";
    /**
     * Lazy because requireContext throws until the fragment is attached.
     */
    private val serverDao by lazy { AppDB.getInstance(requireContext()).serverDao() };

    init {
        // Registering in init meets the Activity Result rule that registration happens before the
        // fragment is created.
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FragmentResultCallback(this, 10));
    }

    private val adapter by lazy {
        ServersAdapter(requireContext(), requireActivity()) { server ->
            val appPrefs = AppPrefs.getPrefs();
            appPrefs.edit().putInt(AppPrefs.KEY_SERVER_ID, server.id).apply();
            val prevServer = arguments?.get("connected_server") as Server?;
            val args = Bundle();
            args.putSerializable("connected_server", server);
            hostActivity?.let {
                // With no "connected_server" argument, prevServer?.id is null and the comparison
                // is false, so true is passed. Picking the already connected id passes false.
                val changedServer = prevServer?.id == server.id;
                it.onServerSelected(args, !changedServer);
            }
        }
    };

    override fun createBinding(): FragmentServersBinding {
        return FragmentServersBinding.inflate(requireActivity().layoutInflater);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AppLogger.log("ServersFragment onViewCreated");
        binding.countriesRv.layoutManager = LinearLayoutManager(
            requireContext(), RecyclerView.VERTICAL, false
        );
        binding.countriesRv.adapter = adapter;
        binding.backBtn.setOnClickListener {
            (activity as MainActivity).onBackPressed();
        }
        // Scoped to the view lifecycle, so the query is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            AppLogger.log("Called from viewLifecycleOwner");
            val servers = serverDao.getAll();
            // The adapter list and notifyDataSetChanged must be touched on the main thread.
            withContext(Dispatchers.Main) {
                AppLogger.log("Updating servers");
                val serversAdapter = adapter;
                // Captured here, because calling requireContext later inside the background ping
                // would throw once the fragment is detached.
                val context = requireContext();
                serversAdapter.servers.clear();
                // Three database servers give four rows, with the auto entry at position 0.
                serversAdapter.servers.add(0, Server.auto());
                serversAdapter.servers.addAll(servers);
                serversAdapter.notifyDataSetChanged();
                if (!VpnStatus.isConnected()) {
                    // This scope is not tied to the lifecycle, so pinging continues after the view
                    // is gone. It pings only the database servers, not the auto entry.
                    CoroutineScope(Dispatchers.Default).launch {
                        serversAdapter.pingServers(servers, context);
                    }
                }
                AppLogger.log("set servers done");
            }
        };
    }

    companion object {
        const val DEFAULT_POSITION = 0;
    }

    override fun describe(): String {
        return tag;
    }

    override fun getCode(): Int {
        return R.string.servers_list;
    }
}
