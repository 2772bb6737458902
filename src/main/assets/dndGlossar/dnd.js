// Cloze client, shared by dndGlossar/DndGlossar.html and dndGlossarMulti/DndGlossarMulti.html
// (which sets window.MULTI). Query as built by Test: question (text split on bORDER, first and
// last piece dropped: text, "", gap, "", text, ...; gap values joined with ___), length, color
// (RRGGBB), distraktor (values joined with ___), image1 ("../file" with dots as %2E),
// optional type=cloze2 (typed gaps) and reusable=t (an option may fill several gaps).
// On every change it navigates to "?0=v&1=v..." (values URL-encoded, Multi joins with ___);
// a tap on the image navigates to "?ZoomImage". Test intercepts both.
(function () {
  var p = new URLSearchParams(location.search);
  var multi = !!window.MULTI, typed = p.get('type') == 'cloze2', reusable = p.get('reusable') == 't';
  var len = parseInt(p.get('length'), 10) || 10;
  var color = /^[0-9A-Fa-f]{6}$/.test(p.get('color')) ? '#' + p.get('color') : '';
  // a placeholder without answers stays "{x}" in Test's text but still counts as a gap there
  var pieces = (p.get('question') || '').replace(/\{\w\}/g, 'bORDERbORDERbORDERbORDER').split('bORDER').slice(1, -1);
  var count = {}, html = '', n = 0;
  function add(v) { if (v !== '') count[v] = (count[v] || 0) + 1; }
  pieces.forEach(function (s, i) {
    if (i % 4 == 0) html += s;
    else if (i % 4 == 2) { s.split('___').forEach(add); html += '<span class="gap" id="g' + n++ + '"></span>'; }
  });
  (p.get('distraktor') || '').split('___').forEach(add);
  var options = Object.keys(count).sort(function (a, b) { return a.localeCompare(b, 'de'); });
  document.getElementById('text').innerHTML = html;

  var fields = [];
  for (var k = 0; k < n; k++) {
    var f;
    if (typed) {
      f = document.createElement('input');
      f.type = 'text'; f.size = len; f.autocomplete = 'off'; f.spellcheck = false;
      f.setAttribute('autocapitalize', 'none'); f.setAttribute('autocorrect', 'off');
      f.oninput = report;
    } else {
      f = document.createElement('select');
      if (multi) { f.multiple = true; f.size = Math.min(options.length, 4); }
      else f.add(new Option(new Array(len + 1).join('_'), ''));
      options.forEach(function (v) { f.add(new Option(v, v)); });
    }
    f.onchange = report;
    if (color) f.style.backgroundColor = color;
    f.style.minWidth = len + 'ch';
    document.getElementById('g' + k).appendChild(f);
    fields.push(f);
  }

  function values(f) {
    if (typed) return f.value.trim() ? [f.value.trim()] : [];
    return Array.prototype.filter.call(f.options, function (o) { return o.selected && o.value !== ''; })
      .map(function (o) { return o.value; });
  }
  // Without reusable=t an option can be chosen only as often as it occurs among the values.
  function limit() {
    if (typed || reusable) return;
    fields.forEach(function (f) {
      Array.prototype.forEach.call(f.options, function (o) {
        if (o.value === '') return;
        var used = 0;
        fields.forEach(function (g) { if (g !== f && values(g).indexOf(o.value) >= 0) used++; });
        o.disabled = used >= count[o.value];
      });
    });
  }
  function report() {
    limit();
    location.href = '?' + fields.map(function (f, i) {
      return i + '=' + values(f).map(encodeURIComponent).join('___');
    }).join('&');
  }

  var image = p.get('image1');
  if (image) {
    var img = document.getElementById('image1');
    img.src = image.replace(/%2E/gi, '.');
    img.hidden = false;
    img.onclick = function () { location.href = '?ZoomImage'; };
  }
})();
