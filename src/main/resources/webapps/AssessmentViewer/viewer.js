// The assessment viewer page: fetches a loaded result from the REST API and shows its fix groups,
// their findings and, on request, each finding's trace. The result id comes from the route
// (v1: #/<r>?pr=<pr>) or from the query string (v0: ?r=<r>&pr=<pr>); ide and locale come from the
// query string.
(function () {
	var query = new URLSearchParams(location.search);
	var route = location.hash.match(/^#\/([^?]*)(?:\?(.*))?$/);
	var r = route ? route[1] : query.get('r');
	var pr = route ? new URLSearchParams(route[2] || '').get('pr') : query.get('pr');
	var locale = query.get('locale');
	var SEVERITY = { '-1': 'None', '0': 'Informational', '1': 'Low', '2': 'Medium', '3': 'High' };

	function api(path) {
		var params = new URLSearchParams();
		if (pr) params.set('pr', pr);
		if (locale) params.set('locale', locale);
		var qs = params.toString();
		return fetch('../rest/v1/results/' + encodeURIComponent(r) + path + (qs ? '?' + qs : '')).then(function (res) {
			if (!res.ok) throw new Error('HTTP ' + res.status);
			return res.json();
		});
	}

	function el(tag, text, cls) {
		var e = document.createElement(tag);
		if (text != null) e.textContent = text;
		if (cls) e.className = cls;
		return e;
	}

	function showTrace(node, finding, box, button) {
		button.disabled = true;
		api('/nodes/' + node.id + '/findings/' + finding.id + '/trace').then(function (steps) {
			var list = el('ol', null, 'trace');
			steps.forEach(function (s) { list.appendChild(el('li', s.path + ':' + s.line)); });
			box.appendChild(list);
			var link = el('a', 'Full trace');
			link.href = '../servlets/TraceServlet?r=' + encodeURIComponent(r) + '&n=' + node.id + '&f=' + finding.id;
			link.target = '_blank';
			box.appendChild(link);
		});
	}

	function showFindings(node, section) {
		api('/nodes/' + node.id).then(function (detail) {
			detail.content.types.forEach(function (type) {
				section.appendChild(el('h3', type.name));
				var table = el('table');
				var head = el('tr');
				['Severity', 'Location', 'API', 'Caller', ''].forEach(function (h) { head.appendChild(el('th', h)); });
				table.appendChild(head);
				type.findings.forEach(function (f) {
					var row = el('tr', null, f['new'] ? 'new' : null);
					row.appendChild(el('td', SEVERITY[f.severity], 'sev-' + SEVERITY[f.severity]));
					row.appendChild(el('td', f.filename + (f.line != null ? ':' + f.line : '')));
					row.appendChild(el('td', f.api || f.displayName || ''));
					row.appendChild(el('td', f.caller || f.description || ''));
					var cell = el('td');
					var button = el('button', 'Trace');
					button.onclick = function () { showTrace(node, f, cell, button); };
					cell.appendChild(button);
					row.appendChild(cell);
					table.appendChild(row);
				});
				section.appendChild(table);
			});
		});
	}

	function show(result) {
		var main = document.getElementById('main');
		main.textContent = '';
		var stats = result.stats.count + ' findings';
		if (result.stats.prevCount >= 0) stats += ' (previous assessment: ' + result.stats.prevCount + ')';
		main.appendChild(el('p', stats, 'stats'));
		if (result.content.nodes.length === 0) main.appendChild(el('p', 'No findings.'));
		result.content.nodes.forEach(function (node) {
			var section = el('section', null, 'group');
			section.appendChild(el('h2', node.name));
			if (node.filename) section.appendChild(el('p', node.path + (node.line != null ? ':' + node.line : ''), 'where'));
			var types = el('p', null, 'types');
			node.types.forEach(function (t) { types.appendChild(el('span', t.name + ' (' + t.count + ', ' + SEVERITY[t.severity] + ')', 'sev-' + SEVERITY[t.severity])); });
			section.appendChild(types);
			if (node.fixes.length) section.appendChild(el('p', 'Fixes: ' + node.fixes.map(function (f) { return f.name; }).join(', '), 'fixes'));
			main.appendChild(section);
			showFindings(node, section);
		});
	}

	window.addEventListener('load', function () {
		if (!r) {
			document.getElementById('main').textContent = 'No assessment was loaded.';
			return;
		}
		api('').then(show, function (e) { document.getElementById('main').textContent = 'The assessment could not be shown: ' + e.message; });
	});
})();
