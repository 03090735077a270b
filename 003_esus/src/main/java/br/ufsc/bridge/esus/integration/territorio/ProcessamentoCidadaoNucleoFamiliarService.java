/*
 * Recalculates a citizen's family-core rows and the families tied to them after the citizen's
 * CPF/CNS changes, after a unified-citizen merge or after a territory record arrives. Both public
 * entry points run processar in one transaction. processar looks up the citizen's families by
 * every known document, then lets processarCidadaoNucleoFamiliar update the core rows and pick the
 * document to swap to. It then rewrites and saves those families, relinks families to cores, and
 * rechecks property inconsistencies for every family in each affected household. The sets of core
 * rows and families are shared between steps and changed in place, so the order of calls matters.
 */
package br.ufsc.bridge.esus.integration.territorio;

import br.gov.braretro.common.validation.FieldValidator;
import br.gov.bradebex.esus.CidadaoForm;
import br.gov.bradebex.esus.CidadaoService;
import br.gov.bradebex.esus.ProcessarInconsistenciasImovelByFamilia;
import br.gov.bradebex.esus.cds.common.api.formatter.EquipeFormatter;
import br.ufsc.bridge.pec.backend.integration.AcompanhamentoCidadaosVinculadosService;
import br.ufsc.bridge.pec.backend.integration.FamiliaIntegrationPecService;
import br.ufsc.bridge.pec.backend.integration.ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService;
import br.ufsc.bridge.pec.backend.integration.model.territorio.CidadaoNucleoFamiliarInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessNucleoFamiliarByCidadaoInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.ProcessNucleoFamiliarByCidadaoTerritorioInput;
import br.ufsc.bridge.pec.backend.integration.model.territorio.SwapNucleoFamiliarDto;
import br.ufsc.bridge.pec.backend.integration.model.territorio.TerritorioResponsavelProcessInput;
import br.ufsc.bridge.pec.model.cidadao.Cidadao;
import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;
import br.ufsc.bridge.pec.model.territorio.CidadaoNucleoFamiliar;
import br.ufsc.bridge.pec.model.territorio.Familia;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service. Lombok builds a constructor over all the final fields, so each collaborator is
 * injected there.
 */
@Service
@AllArgsConstructor
public class ProcessamentoCidadaoNucleoFamiliarService {

    private final CidadaoService cidadaoService;

    private final FamiliaIntegrationPecService familiaIntegrationPecService;

    /**
     * Reads, persists and deletes CidadaoNucleoFamiliar rows and resolves kinship degrees.
     */
    private final CidadaoNucleoFamiliarService cidadaoNucleoFamiliarService;

    private final ProcessarVinculacaoFamiliaNucleoFamiliarIntegrationService processarVinculacaoFamiliaNucleoFamiliarService;

    private final ProcessamentoInconsistenciasTerritorioService processamentoInconsistenciasTerritorioService;

    /**
     * Gets every family of each household touched in this run, so that inconsistencies are judged
     * across the whole household.
     */
    private final ProcessarInconsistenciasImovelByFamilia processarInconsistenciasImovelByFamilia;

    /**
     * Flags the collected core rows so their linked citizens are reprocessed later.
     */
    private final AcompanhamentoCidadaosVinculadosService acompanhamentoCidadaosVinculadosService;

    /**
     * Runs the full flow with the territory record, so the citizen's core row for that CNES/INE is
     * created or updated.
     */
    @Transactional
    public void processNucleoFamiliarByTerritorioCidadao(ProcessNucleoFamiliarByCidadaoTerritorioInput dto) {
        processar(dto.getCidadaoId(), dto.getDataUltimaAtualizacao(), dto.getSwapNucleoFamiliarDto(), dto.getTerritorioResponsavelProcessInput());
    }

    /**
     * Passes no territory record, so only the document swap and family updates happen, and nothing
     * at all if the DTO has neither CPF nor CNS.
     */
    @Transactional
    public void processNucleoFamiliarByCidadao(ProcessNucleoFamiliarByCidadaoInput dto) {
        processar(dto.getCidadaoId(), dto.getDataUltimaAtualizacao(), dto.getSwapNucleoFamiliarDto(), null);
    }

    private void processar(Long cidadaoId, Date dataUltimaAtualizacao, SwapNucleoFamiliarDto swapDto, TerritorioResponsavelProcessInput territorioResponsavelProcessInput) {

        // With no document and no territory record, nothing can be matched or created, so the call
        // is a no-op.
        if ((StringUtils.isEmpty(swapDto.getCns())) && (StringUtils.isEmpty(swapDto.getCpf())) && (territorioResponsavelProcessInput == null)) {
            return;
        }

        // Extra CNS numbers from merged citizens are fetched only for a unified citizen; they
        // widen the document searches below.
        final Set<String> cnsUnificados = (swapDto.isCidadaoUnificado()) ? cidadaoService.listCnsCidadaoUnificado(cidadaoId) : Collections.emptySet();

        Set<String> cpfCnsResponsavelSet = buildCpfCnsResponsavelSet(swapDto, cnsUnificados);

        Set<Familia> familiasModificadasProcessamento = new HashSet<>();

        // Families are read before the swap runs, while they still point to the old CPF/CNS; after
        // the swap a search by the new document alone would miss them.
        Set<Familia> familiasCidadao = new HashSet<>(familiaIntegrationPecService.findFamiliasByCpfCnsResponsavel(cpfCnsResponsavelSet));
        // Families of the other responsible person in the territory; they are relinked but not
        // rewritten or saved here.
        Set<Familia> familiasResponsavel = new HashSet<>(buscarFamiliasResponsavelTerritorio(territorioResponsavelProcessInput));

        // Returns the CPF/CNS the citizen's dependents were moved to, or null when no swap
        // happened.
        final String novoCpfCnsTerritorio = processarCidadaoNucleoFamiliar(cidadaoId, dataUltimaAtualizacao, swapDto, cnsUnificados, territorioResponsavelProcessInput);

        processarFamilia(familiasModificadasProcessamento, familiasCidadao, novoCpfCnsTerritorio);

        // Copy so that adding the responsible person's families does not widen the set used for
        // the household check below.
        final Set<Familia> familiasParaVinculacao = new HashSet<>(familiasModificadasProcessamento);
        familiasParaVinculacao.addAll(familiasResponsavel);

        processarVinculacaoFamiliaNucleoFamiliarService.processarVinculacao(familiasParaVinculacao);

        // Households are collected only from families saved in this run; families without a
        // household are skipped.
        final Set<Long> domicilioIds = familiasModificadasProcessamento.stream()
                .map(Familia::getDomicilio)
                .filter(Objects::nonNull)
                .map(CdsDomicilio::getId)
                .collect(Collectors.toSet());

        // Each household may hold families not seen above, so all of them are reloaded before the
        // inconsistency check.
        if (!domicilioIds.isEmpty()) {
            final Set<Familia> todasFamilias = domicilioIds.stream()
                    .flatMap(domicilioId -> familiaIntegrationPecService.findFamiliasByDomicilioAndTerritorio(domicilioId, null, null).stream())
                    .collect(Collectors.toSet());

            processarInconsistenciasImovelByFamilia.setInconsistenciaImovelByFamilia(todasFamilias);
        }
    }

    /**
     * Collects every core row tied to the citizen: the citizen's own rows, dependents whose
     * responsible document is any of the citizen's documents, and rows where the citizen is marked
     * responsible under those documents. The territory update and the swap then change this set in
     * place before every remaining row is flagged for reprocessing.
     */
    private String processarCidadaoNucleoFamiliar(Long cidadaoId,
                                                  Date dataUltimaAtualizacao,
                                                  SwapNucleoFamiliarDto swapDto,
                                                  Set<String> cnsSet,
                                                  TerritorioResponsavelProcessInput territorioResponsavelProcessInput) {
        Set<CidadaoNucleoFamiliar> todosNucleosFamiliares = new HashSet<>();
        Set<String> cpfCnsResponsavelSet = buildCpfCnsResponsavelSet(swapDto, cnsSet);
        // Only old documents and merged CNS numbers form the group; it marks rows of other merged
        // citizens for deletion.
        Set<String> cpfCnsCidadaosUnificados = swapDto.isCidadaoUnificado() ? buildCpfCnsCidadaosUnificados(swapDto, cnsSet) : Collections.emptySet();

        todosNucleosFamiliares.addAll(cidadaoNucleoFamiliarService.getCidadaoNucleoFamiliarByCidadaoId(cidadaoId));
        todosNucleosFamiliares.addAll(cidadaoNucleoFamiliarService.getDependentesByCnsCpfResponsavel(cpfCnsResponsavelSet));
        todosNucleosFamiliares.addAll(cidadaoNucleoFamiliarService.getCidadaoNucleoFamiliarResponsavelByCpfCns(cpfCnsResponsavelSet));

        final String cpfCnsSwap = getSwapCpfCns(swapDto);
        final boolean ocorreuSwap = cpfCnsSwap != null;

        // Runs before the swap so that rows deleted for an old territory or a merged citizen are
        // gone from the set and are not swapped.
        if (territorioResponsavelProcessInput != null) {
            createOrUpdateCidadaoNucleoFamiliarTerritorio(cidadaoId, dataUltimaAtualizacao, todosNucleosFamiliares, territorioResponsavelProcessInput, swapDto.isCidadaoUnificado(), cpfCnsCidadaosUnificados);
        }

        if (ocorreuSwap) {
            performSwapNucleoFamiliares(todosNucleosFamiliares, cpfCnsSwap, cidadaoId);
        }

        // Deleted rows were removed from the set above, so they are not flagged. The citizen's own
        // núcleo, taken out of the set for the swap, is flagged too.
        todosNucleosFamiliares.addAll(cidadaoNucleoFamiliarService.getCidadaoNucleoFamiliarByCidadaoId(cidadaoId));
        acompanhamentoCidadaosVinculadosService.marcarParaReprocessamentoByNucleosFamiliares(todosNucleosFamiliares);

        return cpfCnsSwap;
    }

    /**
     * Points every family found for the citizen at the new document when there was a swap,
     * recomputes responsible status and the single-responsible rule, and saves all families
     * gathered in familiasModificadas. calcularResponsavelUnico also gets that accumulating set;
     * whatever it holds when the loop ends is saved.
     */
    private void processarFamilia(Set<Familia> familiasModificadas, Set<Familia> familiasCidadao, String novoCpfCnsTerritorio) {
        // Aplicar verificação se o cidadão for responsável pela família ou não

        for (Familia familia : familiasCidadao) {
            if (novoCpfCnsTerritorio != null) {
                familia.setCpfCnsResponsavel(novoCpfCnsTerritorio);
            }

            processamentoInconsistenciasTerritorioService.calcularStatusResponsavelFamilia(familia);
            processamentoInconsistenciasTerritorioService.calcularResponsavelUnico(familia, familiasModificadas);

            familiasModificadas.add(familia);
        }

        // Saved before removing duplicates, so the duplicate search sees the families now carrying
        // the new document.
        familiasModificadas.forEach(familiaIntegrationPecService::save);

        if (novoCpfCnsTerritorio != null) {
            // Rewriting several families to the same document can leave duplicates; removed ids
            // are dropped from the set so the linking and household steps do not touch deleted
            // families.
            List<Long> idsRemovidos = familiaIntegrationPecService.removerDuplicadasByCpfCnsResponsavel(novoCpfCnsTerritorio);
            if (idsRemovidos != null && !idsRemovidos.isEmpty()) {
                familiasModificadas.removeIf(f -> idsRemovidos.contains(f.getId()));
            }
        }
    }

    /**
     * Applies only when the citizen is a dependent with a non-blank responsible document; it
     * returns that responsible's families limited to the record's CNES and INE. A responsible
     * citizen, a blank document or no record yields an empty set.
     */
    private Set<Familia> buscarFamiliasResponsavelTerritorio(final TerritorioResponsavelProcessInput territorioInput) {
        if (territorioInput != null && !Boolean.TRUE.equals(territorioInput.getStResponsavel()) && !StringUtils.isBlank(territorioInput.getCpfCnsResponsavel())) {
            Set<String> documentosResponsavel = new HashSet<>();
            documentosResponsavel.add(territorioInput.getCpfCnsResponsavel());
            return familiaIntegrationPecService.findFamiliasByCpfCnsResponsavelAndTerritorio(documentosResponsavel, territorioInput.getCnes(), territorioInput.getIne());
        }

        return Collections.emptySet();
    }

    /**
     * Chooses the document that dependents should point to after a change. Swapping is enabled
     * when CPF or CNS differs from its old value, when both are present, or for a unified citizen.
     * Examples: CPF A with CNS B gives A; old CPF A, blank CPF, CNS B gives B; CPF and CNS
     * unchanged with only CNS present and no unification gives null, meaning no swap.
     */
    private String getSwapCpfCns(SwapNucleoFamiliarDto swapNucleoFamiliarDto) {
        String cpf = swapNucleoFamiliarDto.getCpf();
        String cns = swapNucleoFamiliarDto.getCns();
        String oldCpf = swapNucleoFamiliarDto.getOldCpf();
        String oldCns = swapNucleoFamiliarDto.getOldCns();

        boolean isCnsChanged = !StringUtils.equals(cns, oldCns);
        boolean isCpfChanged = !StringUtils.equals(cpf, oldCpf);
        boolean hasBothCpfAndCns = StringUtils.isNotBlank(cpf) && StringUtils.isNotBlank(cns);

        boolean enableSwap = isCpfChanged || isCnsChanged || hasBothCpfAndCns || swapNucleoFamiliarDto.isCidadaoUnificado();

        String swapTo = null;

        if (enableSwap) {

            // A CPF, when present together with a CNS, always wins over the CNS.
            if (hasBothCpfAndCns) {
                swapTo = cpf;
            } else if (isCpfChanged && StringUtils.isBlank(cpf) && StringUtils.isNotBlank(cns)) {
                swapTo = cns;
            } else if (isCnsChanged && StringUtils.isNotBlank(cpf)) {
                swapTo = cpf;
            } else if (isCnsChanged && StringUtils.isNotBlank(cns)) {
                swapTo = cns;
            } else if (isCpfChanged && StringUtils.isNotBlank(oldCpf) && StringUtils.isNotBlank(cpf)) {
                swapTo = cpf;
            } else {
                swapTo = cns;
            }
        }

        return swapTo;
    }


    /**
     * Rows marked responsible are skipped, as are rows already pointing at the target. The
     * citizen's own row is persisted without changing its pointer, while other dependents are
     * redirected to the new document and persisted.
     */
    private void performSwapNucleoFamiliares(Set<CidadaoNucleoFamiliar> cidadaoNucleoFamiliarList, String swapToCpfCns, Long cidadaoId) {
        cidadaoNucleoFamiliarList.forEach(nucleoFamiliar -> {
            if (!Boolean.TRUE.equals(nucleoFamiliar.getIsResponsavel()) && !Objects.equals(nucleoFamiliar.getCpfCnsResponsavel(), swapToCpfCns)) {
                if (!Objects.equals(nucleoFamiliar.getCidadaoId(), cidadaoId)) {
                    nucleoFamiliar.setCpfCnsResponsavel(swapToCpfCns);
                }
                cidadaoNucleoFamiliarService.persist(nucleoFamiliar);
            }
        });
    }

    public void createOrUpdateCidadaoNucleoFamiliarTerritorio(Long cidadaoId, Date dataUltimaAtualizacao, Set<CidadaoNucleoFamiliar> todosNucleosFamiliares, TerritorioResponsavelProcessInput territorioInput, boolean cidadaoUnificado, Set<String> cpfCnsCidadaosUnificados) {

        // The INE is formatted the same way as stored rows, and only the rows already loaded into
        // the set are searched, not the database.
        final CidadaoNucleoFamiliar existente = findCidadaoNucleoFamiliarByTerritorio(territorioInput.getCnes(), EquipeFormatter.getIne(territorioInput.getIne()), cidadaoId, todosNucleosFamiliares);
        final boolean jaExiste = (existente != null);
        final CidadaoNucleoFamiliar nucleoFamiliar = jaExiste ? existente : new CidadaoNucleoFamiliar();

        CidadaoForm cidadaoResponsavel = null;
        String cpfCnsCidadaoResponsavel = territorioInput.getCpfCnsResponsavel();

        final boolean cidadaoEhResponsavel = Boolean.TRUE.equals(territorioInput.getStResponsavel());

        // A responsible document that is not a valid CPF is treated as a CNS and resolved to a
        // citizen; if that citizen has a CPF it is stored instead, otherwise their CNS. If no
        // citizen is found the given value stays.
        if ((cpfCnsCidadaoResponsavel != null) && (!cidadaoEhResponsavel) && (!FieldValidator.isValidCPF(cpfCnsCidadaoResponsavel))) {
            cidadaoResponsavel = cidadaoService.getCidadaoFormByCns(cpfCnsCidadaoResponsavel);
        }

        if (cidadaoResponsavel != null) {
            final String cpfCidadaoResponsavel = cidadaoResponsavel.getCpf();
            cpfCnsCidadaoResponsavel = cpfCidadaoResponsavel != null ? cpfCidadaoResponsavel : cidadaoResponsavel.getCns();
        }

        // An existing row keeps its own id and citizen id; a new row has no id and takes
        // cidadaoId.
        final CidadaoNucleoFamiliarInput input = new CidadaoNucleoFamiliarInput(jaExiste ? nucleoFamiliar.getId() : null,//ID,
                jaExiste ? nucleoFamiliar.getCidadaoId() : cidadaoId,//cidadaoID,
                territorioInput.getCnes(),//cnes
                territorioInput.getIne(),//Ine
                dataUltimaAtualizacao,//dataAtualizacao
                territorioInput.getStResponsavel(),//responsavelFamiliar
                !cidadaoEhResponsavel ? cpfCnsCidadaoResponsavel : null,//cpfCnsResponsavelFamiliar
                territorioInput.getGrauParentescoResponsavel(),//grauParentescoId
                territorioInput.getProfissionalCns(),
                territorioInput.getNuCbo2002(),
                territorioInput.getMudouSe()
        );

        setCidadaoNucleoFamiliar(nucleoFamiliar, input);

        // Must run after setCidadaoNucleoFamiliar, because it reads the citizen and the formatted
        // CNES/INE from the updated row.
        final Set<CidadaoNucleoFamiliar> cidadaoNucleoFamiliarEmTerritorioAntigo = getCidadaoTerritoriosAntigos(todosNucleosFamiliares, nucleoFamiliar, cidadaoUnificado, cpfCnsCidadaosUnificados);

        deleteCidadaoNucleoFamiliar(cidadaoNucleoFamiliarEmTerritorioAntigo);
        todosNucleosFamiliares.removeAll(cidadaoNucleoFamiliarEmTerritorioAntigo);

        cidadaoNucleoFamiliarService.persist(nucleoFamiliar);

        if (jaExiste) {
            todosNucleosFamiliares.remove(nucleoFamiliar);
        }
    }

    /**
     * Returns the first row matching INE, CNES and citizen, or null. equals is called on each
     * row's own values, so every row in the set needs non-null INE, CNES and citizen id.
     */
    public CidadaoNucleoFamiliar findCidadaoNucleoFamiliarByTerritorio(String cnes, String ine, Long cidadaoId, Set<CidadaoNucleoFamiliar> todosNucleosFamiliares) {
        return todosNucleosFamiliares.stream()
                .filter(cidadaoNucleoFamiliar -> cidadaoNucleoFamiliar.getIne().equals(ine) && cidadaoNucleoFamiliar.getCnes().equals(cnes) && cidadaoNucleoFamiliar.getCidadaoId().equals(cidadaoId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Current and old CPF/CNS plus merged CNS numbers, with blank values dropped; the set removes
     * duplicates, for example when CPF equals old CPF.
     */
    private Set<String> buildCpfCnsResponsavelSet(final SwapNucleoFamiliarDto swapDto,
                                                  final Set<String> cnsUnificados) {
        return Stream.concat(
                        Stream.of(swapDto.getCpf(), swapDto.getOldCpf(), swapDto.getCns(), swapDto.getOldCns()),
                        (cnsUnificados == null ? Stream.<String>empty() : cnsUnificados.stream())
                )
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(HashSet::new));
    }

    private Set<String> buildCpfCnsCidadaosUnificados(final SwapNucleoFamiliarDto swapDto, final Set<String> cnsUnificados) {
        return Stream.concat(
                        Stream.of(swapDto.getOldCpf(), swapDto.getOldCns()),
                        (cnsUnificados == null ? Stream.<String>empty() : cnsUnificados.stream())
                )
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * Copies the input onto the row and loads the citizen entity and kinship degree by id. A null
     * responsible flag counts as false, so the row then keeps the responsible document.
     */
    private void setCidadaoNucleoFamiliar(CidadaoNucleoFamiliar cidadaoNucleoFamiliar, CidadaoNucleoFamiliarInput input) {
        final Cidadao cidadao = cidadaoService.getCidadaoById(input.getCidadaoId());
        final boolean isResponsavelFamiliar = Boolean.TRUE.equals(input.getResponsavelFamiliar());

        cidadaoNucleoFamiliar.setCidadaoId(input.getCidadaoId());

        cidadaoNucleoFamiliar.setCidadao(cidadao);
        cidadaoNucleoFamiliar.setDataUltimaAtualizacao(input.getDataAtualizacao());
        cidadaoNucleoFamiliar.setMudouSe(input.getMudouSe());
        cidadaoNucleoFamiliar.setIsResponsavel(isResponsavelFamiliar);
        cidadaoNucleoFamiliar.setCnes(input.getCnes());
        cidadaoNucleoFamiliar.setGrauParentesco(cidadaoNucleoFamiliarService.getGrauParentescoById(input.getGrauParentescoId()));

        cidadaoNucleoFamiliar.setProfissionalCns(input.getProfissionalCns());
        cidadaoNucleoFamiliar.setCbo2002(input.getNuCbo2002());

        cidadaoNucleoFamiliar.setIne(EquipeFormatter.getIne(input.getIne()));
        cidadaoNucleoFamiliar.setCpfCnsResponsavel(isResponsavelFamiliar ? null : input.getCpfCnsResponsavelFamiliar());
    }

    /**
     * Selects the rows to delete for the updated row: rows of another citizen whose CPF or CNS is
     * in the unified group, when the citizen is unified, and rows of the same citizen in a
     * different CNES or INE. Example: updating to CNES X, INE Z marks the citizen's X/Y row, but
     * not the updated row itself, which is at X/Z.
     */
    public Set<CidadaoNucleoFamiliar> getCidadaoTerritoriosAntigos(Set<CidadaoNucleoFamiliar> todosNucleoFamiliares, CidadaoNucleoFamiliar nucleoFamiliarAtualizado, boolean cidadaoUnificado, Set<String> cpfCnsCidadaosUnificados) {
        // The updated row's citizen must already be set; setCidadaoNucleoFamiliar does that just
        // before this call.
        final Cidadao cidadaoAtualizado = cidadaoService.getCidadaoById(nucleoFamiliarAtualizado.getCidadao().getId());
        final String cnesAtualizado = nucleoFamiliarAtualizado.getCnes();
        final String ineAtualizado = nucleoFamiliarAtualizado.getIne();

        final Set<CidadaoNucleoFamiliar> cidadaoTerritorioAntigo = new HashSet<>();

        for (CidadaoNucleoFamiliar nf : todosNucleoFamiliares) {
            final Cidadao cidadao = nf.getCidadao();

            final boolean nucleoUnificadoIdDiferenteCidResultante = (cidadaoUnificado && !cidadao.getId().equals(cidadaoAtualizado.getId()) && cidadaoPertenceAoGrupo(cidadao, cpfCnsCidadaosUnificados));
            final boolean nucleoCidOutroTerritorio = (cidadao.getId().equals(cidadaoAtualizado.getId()) && (!Objects.equals(nf.getCnes(), cnesAtualizado) || !Objects.equals(nf.getIne(), ineAtualizado)));

            if (!(nucleoUnificadoIdDiferenteCidResultante || nucleoCidOutroTerritorio)) {
                continue;
            }

            cidadaoTerritorioAntigo.add(nf);
        }

        return cidadaoTerritorioAntigo;
    }

    /**
     * An empty or null group matches nothing. CPF is checked first, then CNS, and either one is
     * enough.
     */
    private boolean cidadaoPertenceAoGrupo(Cidadao cidadao, Set<String> cpfCnsCidadaosUnificados) {
        if ((cpfCnsCidadaosUnificados == null) || (cpfCnsCidadaosUnificados.isEmpty())) {
            return false;
        }

        final String cpf = cidadao.getCpf();
        if (cpf != null && cpfCnsCidadaosUnificados.contains(cpf)) {
            return true;
        }

        final String cns = cidadao.getCns();
        return (cns != null && cpfCnsCidadaosUnificados.contains(cns));
    }

    /**
     * Deletes by id only; an empty set passes an empty id set.
     */
    private void deleteCidadaoNucleoFamiliar(Set<CidadaoNucleoFamiliar> cidadaoNucleoFamiliarSet) {
        cidadaoNucleoFamiliarService.delete(cidadaoNucleoFamiliarSet.stream().map(CidadaoNucleoFamiliar::getId).collect(Collectors.toSet()));
    }
}
