package br.ufsc.bridge.esus.integration.territorio;

import br.ufsc.bridge.pec.backend.integration.ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService;
import br.ufsc.bridge.pec.model.territorio.Familia;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Vincula os dependentes à família em que o seu responsável ainda reside: o núcleo de um
 * dependente que aponta para outro documento do responsável (o CNS de quem a família registra pelo
 * CPF, por exemplo) passa a apontar para o documento da família.
 */
@Service
@Primary
public class ProcessarVinculacaoFamiliaNucleoFamiliarService implements ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService {

	@Autowired
	private CidadaoNucleoFamiliarService cidadaoNucleoFamiliarService;

	@Override
	public void processarVinculacao(Set<Familia> familias) {
		for (Familia familia : familias) {
			String documento = familia.getCpfCnsResponsavel();
			// Blank documents and families that no longer reside are skipped.
			if (StringUtils.isBlank(documento) || !ProcessamentoInconsistenciasTerritorioService.reside(familia)) {
				continue;
			}
			// Only dependents pointing to another document are rewritten. Those already pointing
			// to the family's document are left alone, so a repeat run persists nothing.
			cidadaoNucleoFamiliarService.getDependentesByCnsCpfResponsavel(Collections.singleton(documento)).stream()
					.filter(dependente -> !documento.equals(dependente.getCpfCnsResponsavel()))
					.forEach(dependente -> {
						dependente.setCpfCnsResponsavel(documento);
						cidadaoNucleoFamiliarService.persist(dependente);
					});
		}
	}
}
